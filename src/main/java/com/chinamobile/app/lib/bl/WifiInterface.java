package com.chinamobile.app.lib.bl;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.chinamobile.app.lib.common.data.SsidInfo;
import com.chinamobile.app.lib.common.data.UserInfo;
import com.alibaba.fastjson.JSON;
import com.chinamobile.app.lib.common.inter.AsynResponse;
import com.chinamobile.app.lib.common.inter.BaseController;
import com.chinamobile.app.lib.common.util.L;
import com.chinamobile.app.lib.common.util.SettingUtility;
import com.chinamobile.app.lib.tp.WifiTP;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 这是外部调用的接口
 */
public final class WifiInterface {

	/**
	 * @param vnocode_ 对应于服务器端的 vno_id
	 * 
	 * @param ssid_ ssid
	 * 
	 * @param wsmpurl_ 服务器端的URL
	 */
	public static void initEnv(final String wsmpurl_, final String ssid_,final String vnocode_) {
		WifiSrvCtrl.initEnv(wsmpurl_, ssid_, vnocode_);
	}

	public static void initLBSEnv(final String lbsurl_) {
		WifiSrvCtrl.getInstance().initLbsEnv(lbsurl_);
	}
	/**
	 * 是初始化
	 * @param context 传入Activity/ApplicationContext
	 */
	public static void init(final Context context) {
		/**
		 * context 用于非登录用户获取网关IP用,其他情况下可以不用初始化
		 */
		WifiSrvCtrl.init(context);
	}
	
	/**
	 *看是否连接上wifi :
	 *<code>
	 * WifiSrvCtrl.getInstance().checkWifi()
	 *</code>
	 *</br>
	 *@return 如果wifi是打开的 ，则返回 true／false 
	 */
	public static boolean checkWifi() {
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		return wifiSrv.checkWifi();
	}

	/**
	 *只含有用户名的登录接口 :
	 *<code>
	 * WifiSrvCtrl.getInstance().doLogon(logonHandler, username)
	 *</code>
	 *</br>
	 *@param logonHandler 传入的Handler对象，调用函数后 ，最终登录的结果会返回到该handler
	 *@param username  //这里传入的户手机号码
	 */
	@Deprecated
	public static void doLogon(final Handler logonHandler, final String username) {
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		wifiSrv.doLogon(logonHandler, username);
	}
	/**
	 *带经纬度的登录接口 :
	 *<code>
	 * WifiSrvCtrl.getInstance().doLogon(logonHandler, username, password, gisx, gisy, maptype, timeout) 
	 *</code>
	 *</br>
	 *@param logonHandler 传入的Handler对象，调用函数后 ，最终登录的结果会返回到该handler
	 *@param username  //这里传入的户手机号码
	 *@param gisx  //这里传入的经纬度中的经度
	 *@param gisy //这里传入的经纬度中的纬度
	 *@param maptype //传入的坐标类型
	 */
	public static void doLogon(final Handler logonHandler, final String username, final String password, final double gisx,
			final double gisy, final String maptype,final int timeout) {
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		wifiSrv.doLogon(logonHandler, username, password, gisx, gisy, maptype,timeout);
	}

	/**
	 * 实现应用程序独立登录
	 * @param username 用户名
	 * @param password 密码
	 * @return 为真时，登录成功；为假时，登录失败 
	 * */
	public static boolean appLogon(final String cust_code,final String username, final String password,final int timeout) {
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		return wifiSrv.appLogon(cust_code, username,password,timeout);
	}

	public static void appLogon() {
	}

	public static void appLogout() {
	}
	
	public static boolean appRegister(final String cust_code,final String username, final String password,final int timeout) {
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		return wifiSrv.appRegister(cust_code,username, password,timeout);
	}
	
	/**
	 *这是登出接口：
	 *<code>
	 * WifiSrvCtrl.getInstance().doLogout(quitHandler, username)
	 *</code>
	 *</br>
	 *@param quitHandler 传入的Handler对象，调用函数后 ，最终登出的结果会返回到该handler
	 */
	public static void doLogout(final Handler quitHandler, final String username) {
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		wifiSrv.doLogout(quitHandler, username);
	}
	public static void wifiLogout(final Handler quitHandler, final String username, int timeout) {
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		wifiSrv.doLogout(quitHandler, username,timeout);
	}
	/**
	 * 此处需要传入一个很标准的json字符串<br>
	 *   较好的方式为：<code>{ "userName":"","wwidAuth":"" ,"cardPort":""}</code>
	 *     <br>userName,wwidAuth和 cardPort都有默认值不要对对应的键值进行修改
	 * @param userinfo
	 */
	public static void setUserInfo(final String userinfo) {
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		wifiSrv.setUserInfo(userinfo);
	}
	
	public static String getUserInfo() {
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		return wifiSrv.getUserInfo();
	}
	
	public static void setAppid(final String appid) {
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		wifiSrv.setAppid(appid);
	}
	
	public static String getAppid() {
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		return wifiSrv.getAppid();
	}
	
	public static void setModulus(final String modulus) {
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		wifiSrv.setModulus(modulus);
	}
	
	public static String getModulus() {
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		return wifiSrv.getModulus();
	}
	
	public static void setExponent(final String exponent) {
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		wifiSrv.setExponent(exponent);
	}
	
	public static String getExponent() {
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		return wifiSrv.getExponent();
	}
	
	public static WifiSrvCtrl getWifiSrv() {
		return WifiSrvCtrl.getInstance();
	}
	
	/**
	 * 用于探测,可以用于在应用启动时初始化环境时使用
	 * @return 注意返回值的含义
	 */
	public static int checkEnv(final int timeout) {
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		// Splits the timeout into 5000 ms probes plus one extra, e.g. timeout 12000 gives
		// 12000/5000+1 = 3 probes; timeout 0 still makes one.
		final int times = (timeout/5000)+1 ;
		int retcode = -1;
		for(int i=0;i<times;i++){
			retcode = wifiSrv.doCheckEnv(5000);
			// A result of -1 means the probe gave nothing usable, so only that value triggers
			// another try; any other code is returned at once.
			if(retcode!=-1) break;
		}
		return retcode;
	}
	
	public static boolean isOnline(final int timeout) {
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		return wifiSrv.isOnline(timeout);
	}
	
	
	/**
	 * 是否打印DEBUG日志
	 * @param isDebug
	 */
	public static void setDebug(boolean isDebug) {
			L.setDebug(isDebug);
	}

	/**
	 * 获取GIS定位后的经纬度
	 * @return 结果可能为NULL
	 */
	public static Location getGisLoc() {
		// Any exception from the lookup is swallowed, so null covers both "no fix" and "lookup
		// failed".
		Location loc = null;
		WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		try {
			loc = wifiSrv.getGisXY();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loc;
	}

	/**
	 * Reads the kernel ARP table; every line under the header with at least four space-separated
	 * fields adds its first field (the IP address).
	 */
	public static List<String> getConnectedHotIP() {
		final List<String> connectedIP = new ArrayList<String>();
		try (BufferedReader br = new BufferedReader(new FileReader(
					"/proc/net/arp"))) {
			br.readLine(); // 表头
			String line;
			while ((line = br.readLine()) != null) {
				// Splits on runs of spaces because the table pads columns with several spaces.
				String[] splitted = line.split(" +");
				if (splitted != null && splitted.length >= 4) {
					String ip = splitted[0];
					System.out.println("ip::::::"+ip);
					connectedIP.add(ip);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On a read error the entries gathered so far are still returned, possibly an empty list.
		return connectedIP;
	}

	/**
	 * 注册账号<br>
	 * 输入账号后，会发送验证短信到该账号上<br>
	 * 本函数，所得到的结果会送回到参数regHandler<br>
	 * cust_id可用于注册完毕后的登录注销等操作。<br>
	 * <code>
	 * 		Bundle bundle = msg.getData();<br>
	 * 		String cust_id = userinfo.getString("cust_id");
	 * 		int status = msg.what;  //返回结果<br>
	 * 		switch(status) <br>
	 * 		{<br>
	 * 			case ReturnConstants.REG_SUCC :   //成功  <br>
	 * 			....<br>
	 * 			default :  <br>
	 * 			...<br>
	 * 		}<br>
	 * </code>
	 * @param regHandler
	 * @param username
	 * @param timeout
	 */
	public static void doRegister(final Handler regHandler, final String username,final int timeout) {
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		wifiSrv.doRegister(regHandler, username,timeout);
	}
	
	/**
	 * 修改密码<br>
	 * 本函数，所得到的结果会送回到参数modPassHandler<br>
	 * <code>
	 * 		int status = msg.what;  //返回结果<br>
	 * 		switch(status) <br>
	 * 		{<br>
	 * 			case ReturnConstants.MOD_SUCC :   //成功  <br>
	 * 			....<br>
	 * 			default :  <br>
	 * 			...<br>
	 * 		}<br>
	 * </code>
	 * @param modPassHandler
	 * @param cust_id  注册时候得到的cust_id<br>
	 * @param oPasswd  原来旧密码<br>
	 * @param nPasswd  新密码<br>
	 * @param timeout<br>
	 * */
	public static void doModPass(final Handler modPassHandler,final String cust_id,final String oPasswd,final String nPasswd,final int timeout) {
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		wifiSrv.doModPass(modPassHandler, cust_id,oPasswd,nPasswd,timeout);
	}

	/**
	 * 重置密码<br>
	 * 本函数，所得到的结果会送到参数resetHandler<br>
	 * <code>
	 * 		int status = msg.what;  //返回结果<br>
	 * 		switch(status) <br>
	 * 		{<br>
	 * 			case ReturnConstants.RESET_SUCC :   //成功  <br>
	 * 			....<br>
	 * 			default :  <br>
	 * 			...<br>
	 * 		}<br>
	 * </code>
	 * @param resetHandler
	 * @param cust_id  注册时候得到的<br>
	 * @param validcode   注册时得到的验证码<br>
	 * @param timeout<br>
	 * */
	public static void doResetPass(final Handler resetHandler,final String cust_id,final String validcode,final int timeout) {
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		wifiSrv.doResetPass(resetHandler, cust_id,validcode,timeout);
	}

	/**
	 * 查询用户的信息，如用户名，用户状态等<br>
	 * 本函数，所得到的结果会送到参数queryCustHandler<br>
	 * <code>
	 * 		int status = msg.what;  //返回结果<br>
	 * 		switch(status) <br>
	 * 		{<br>
	 * 			case ReturnConstants.QRYCUST_SUCC :   //成功  <br>
	 * 			//这里可以得到返回的json串
	 * 			Bundle bundle = msg.getData();
	 * 			String json = bundle.getString("data");
	 * 			//json字符串中有现成的HashMap<String,String>
	 * 			....<br>
	 * 			default :  <br>
	 * 			...<br>
	 * 		}<br>
	 * </code>
	 * @param queryCustHandler
	 * @param cust_id  注册时候得到<br>
	 * @param timeout<br>
	 * */
	public static void qryCustInfo(final Handler queryCustHandler,final String cust_id,final int timeout) {
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		wifiSrv.qryCustInfo(queryCustHandler, cust_id,timeout);
	}

	/**
	 * 查询用户的登录时间，可用于计时<br>
	 * 本函数，所得到的结果会送到参数timeHandler<br>
	 * <code>
	 * 		int status = msg.what;  //返回结果<br>
	 * 		switch(status) <br>
	 * 		{<br>
	 * 			case ReturnConstants.QRY_SUCC :   //成功  <br>
	 * 			//这里可以得到返回的json串
	 * 			Bundle bundle = msg.getData();
	 * 			String json = bundle.getString("data");
	 * 			}
	 * 			....<br>
	 * 			default :  <br>
	 * 			...<br>
	 * 		}<br>
	 * </code>
	 * @param timeHandler    
	 * @param cust_id  注册时候得到的<br>
	 * @param timeout
	 * */
	public static void qryTimeout(final Handler timeHandler,final String cust_id,final int timeout) {
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		wifiSrv.qryTimeout(timeHandler, cust_id,timeout);
	}

	/**
	 * 查询用户的登录上网流量信息<br>
	 * 本函数，所得到的结果会送到参数flowHandler<br>
	 * <code>
	 * 		int status = msg.what;  //返回结果<br>
	 * 		switch(status) <br>
	 * 		{<br>
	 * 			case ReturnConstants.QRYFLOW_SUCC :   //成功  <br>
	 * 			//这里可以得到返回的json串
	 * 			Bundle bundle = msg.getData();
	 * 			String json = bundle.getString("data");
	 * 			//json字符串中有现成的HashMap<String,String>
	 * 			....<br>
	 * 			default :  <br>
	 * 			...<br>
	 * 		}<br>
	 * </code>
	 * @param flowHandler
	 * @param cust_id  注册时候得到的<br>
	 * @param timeout
	 * */
	public static void qryFlow(final Handler flowHandler,final String cust_id,final int timeout) {
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		wifiSrv.qryFlow(flowHandler, cust_id,timeout);
	}

	public static void releaseUnUsedResource(){
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		wifiSrv.releaseUnUsedResource();
	}

	public static void startCheckMsg() {
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		wifiSrv.startCheckMsg();
	}

	public static void stopCheckMsg() {
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		wifiSrv.stopCheckMsg();
	}
	
	//存储UUID
	public static void setPhoneUUID(String userUUID) {
		SettingUtility.setWsmpUserUUID(userUUID);
	}
	
	//获取存储的UUID
	public static String getPhoneUUID(){
		return SettingUtility.getWsmpUserUUID();
	}

	//设置SSID
	public static void setSSID(String SSID) {
		WifiSrvCtrl.getInstance();
		WifiSrvCtrl.setSSID(SSID);
	}
	
	public static void regDev(String cust_code, String mac,
			String device_token,final AsynResponse resp) {
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		// The result is delivered through resp rather than returned.
		wifiSrv.regDev(cust_code, mac, device_token,resp);
	}

	public static String countOnlineUser(String bssid, String vno_code) {
		WifiSrvCtrl.getInstance();
		return WifiSrvCtrl.countOnlineUser(bssid,vno_code);
	}
	
	public static ArrayList<UserInfo> selectUserByAP(String bssid, String vno_code) {
		WifiSrvCtrl.getInstance();
		return WifiSrvCtrl.selectUserByAP(bssid, vno_code);
	}

	/**消息透传
	 * @param from_phone 消息发送人的ID	
	 * @param to_phone   消息接收人的ID
	 * @param msg_title  消息标题
	 * @param msg_info   消息内容
	 * @param aps        异步回调接口
	 */	
	public static void sendP2P(String from_phone, String to_phone,
			String msg_title, String msg_info, AsynResponse aps) {
		WifiSrvCtrl.getInstance();
		WifiSrvCtrl.sendP2P(from_phone, to_phone, msg_title, msg_info, aps);
	}

	public static void sendMsg(String msg_content, AsynResponse asp) {
		WifiSrvCtrl.getInstance();
		WifiSrvCtrl.sendMsg(msg_content, asp);
	}

	/**
	 * 测试当前网络是否可用
	 * @return 可用true，不可用false
	 */
	public static boolean isNetworkAvailable(){
		final WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		return wifiSrv.isNetworkAvailable();
	}
	
	public static String getWsmpUrl(){
		WifiSrvCtrl.getInstance();
		// Calls getInstance first so that the shared app state is set up before its field is read.
		return WifiSrvCtrl.app.wsmpurl;
	}
	
	public static String getVnocode(){
		WifiSrvCtrl.getInstance();
		return WifiSrvCtrl.app.vnocode;
	}
	
	public static String getSsids(final AsynResponse<String> asResp){
		WifiSrvCtrl wifiSrv = WifiSrvCtrl.getInstance();
		// The query URL is lbsurl with "q" appended, so lbsurl must end with the separator the
		// server expects.
		String baseUrl = wifiSrv.app.lbsurl + "q";
		// The Runnable runs on WifiTP's background pool and answers through asResp.
		Runnable run = new Runnable() {
            @Override
            public void run() {
            	HashMap<String, SsidInfo> ssids = null;
            	String error = "";
            	try {
            		// An empty LinkedList is passed as the starting collection for getSsids_1.
            		ssids = WifiSrvCtrl.getSsids_1(baseUrl, new LinkedList<SsidInfo>());
            	} catch (Exception e) {
            		error = e.getMessage();
            		
				}finally{
					// Both outcomes go through succ: the ssid map as JSON on success, otherwise
					// the exception message, which may be empty or null.
					if(null != ssids){
						asResp.succ(JSON.toJSONString(ssids));
					}else{
						asResp.succ(error);
					}
				}
            }
        };
		WifiTP.add2BackTPool(run);
		
		// Returns the vnocode, not the ssid list; ssid results go only through asResp.
		return WifiSrvCtrl.app.vnocode;
	}
	
	public static HashMap<String, String> apParamsMap(){
		WifiSrvCtrl.getInstance();
		return getWifiSrv().apParamsMap;
	}
}
