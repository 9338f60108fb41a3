/*
 * Front controller of the Wi-Fi SDK: it keeps the environment set through initEnv, init and
 * setSSID in BaseController's static fields and turns each public call into a server request.
 * Portal actions such as logon, logout, registration and password changes build a ReqHead and a
 * ReqBody, fill the body from the device's Wi-Fi MAC and IP and from apParamsMap, and hand both to
 * a new WsmpAdmin. App-level calls instead post a small JSON head/body to wsmpurl, either blocking
 * the caller or on the WifiTP pool with an AsynResponse callback. doCheckEnv is what fills
 * apParamsMap from the portal redirect; until it runs, the AP fields that body() copies from that
 * map are null.
 */
package com.chinamobile.app.lib.bl;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.chinamobile.app.lib.bl.handler.AppHttpHandler;
import com.chinamobile.app.lib.common.data.HttpResVO;
import com.chinamobile.app.lib.common.data.SsidInfo;
import com.chinamobile.app.lib.common.data.UserInfo;
import com.chinamobile.app.lib.common.inter.AsynResponse;
import com.chinamobile.app.lib.common.inter.BaseController;
import com.chinamobile.app.lib.common.inter.WifiConst;
import com.chinamobile.app.lib.common.util.DeviceIDUtil;
import com.chinamobile.app.lib.common.util.HttpURLConnClient;
import com.chinamobile.app.lib.common.util.NetUtil;
import com.chinamobile.app.lib.common.util.SettingUtility;
import com.chinamobile.app.lib.common.util.StringUtil;
import com.chinamobile.app.lib.protocol.ReqBody;
import com.chinamobile.app.lib.protocol.ReqHead;
import com.chinamobile.app.lib.service.CheckOnlineService;
import com.chinamobile.app.lib.service.RecieveMsgService;
import com.chinamobile.app.lib.service.WifiLocationManager;
import com.chinamobile.app.lib.service.WsmpHeartbeatService;
import com.chinamobile.app.lib.tp.WifiTP;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK的控制器: WifiInterface的每个调用都由这里交给WsmpAdmin、服务或WSMP服务器
 */
public class WifiSrvCtrl extends BaseController {

	/**
	 * Lazily created shared instance: getInstance builds it on the first call and returns the same
	 * object on later calls.
	 */
	public static WifiSrvCtrl app;

	public static WifiSrvCtrl getInstance() {
		if (app == null) {
			app = new WifiSrvCtrl();
		}
		return app;
	}

	/**
	 * Static: writes the shared fields that head(), body() and wsmp() read at request time, so it
	 * must run before any request, and a new value only affects requests built afterwards.
	 */
	public static void initEnv(String wsmpurl_, String ssid_, String vnocode_) {
		wsmpurl = wsmpurl_;
		ssid = ssid_;
		vnocode = vnocode_;
	}

	public void initLbsEnv(String lbsurl_) {
		lbsurl = lbsurl_;
	}

	/**
	 * Keeps the application context rather than ctx itself, so a passed Activity is not retained;
	 * every method that uses sContext needs this call first.
	 */
	public static void init(Context ctx) {
		sContext = ctx.getApplicationContext();
		WifiLocationManager.init(sContext);
	}

	public static void setSSID(String ssid_) {
		ssid = ssid_;
	}

	/**
	 * True when the Wi-Fi radio is switched on, whether or not it is associated with a network.
	 */
	public boolean checkWifi() {
		return ((WifiManager) sContext.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
	}

	public boolean isNetworkAvailable() {
		// Any active connected network counts, mobile data included; a null NetworkInfo means
		// there is no default network.
		NetworkInfo info = ((ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 探测是否被重定向到认证页面
	 * @return -1 探测失败; 0 需要认证(apParamsMap取自重定向地址的参数); 1 已通过认证页面登录; 2 无需认证
	 */
	public int doCheckEnv(int timeout) {
		HttpResVO res = HttpURLConnClient.accessNet(WifiConst.FACT_REDIRECT_URL, timeout);
		// Integer division picks the status class: 200 gives 2, so the probe got through, and a
		// stored user info string then means a past portal login (1) rather than an open network
		// (2).
		if (res.getCode() / 100 == 2) {
			return StringUtil.isNotEmpty(SettingUtility.getUserInfo()) ? 1 : 2;
		}
		// Anything else, including a 3xx whose result is empty, is reported as a failed probe.
		if (res.getCode() / 100 != 3 || !StringUtil.isNotEmpty(res.getResult())) {
			return -1;
		}
		String location = res.getResult();
		// Cleared first so parameters from an earlier portal, and the gisx/gisy that doLogon
		// added, do not carry over.
		apParamsMap.clear();
		// Example: "portal?apmac=aa&nasid=n1&flag" stores apmac=aa and nasid=n1; "flag" has no '='
		// and a pair like "=x" has an empty key, so both are skipped, and a repeated key keeps its
		// last value. Without '?', indexOf gives -1, so the whole string is split. Values are
		// stored as they appear, without URL decoding.
		for (String pair : location.substring(location.indexOf('?') + 1).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				apParamsMap.put(pair.substring(0, i), pair.substring(i + 1));
			}
		}
		return 0;
	}

	public boolean isOnline(int timeout) {
		// True for 1 and 2 (already logged in, or no portal); false when a login is needed (0) or
		// the probe failed (-1).
		return doCheckEnv(timeout) > 0;
	}

	/** 密码取自设置Wifipwd */
	public void doLogon(Handler logonHandler, String username) {
		// Sends zero coordinates, a null map type and a timeout of 0.
		doLogon(logonHandler, username, SettingUtility.getWifipwd(), 0, 0, null, 0);
	}

	public void doLogon(Handler logonHandler, String username, String password, double gisx, double gisy,
			String maptype, int timeout) {
		ReqBody body = body(username);
		body.pass = password;
		// The coordinates go into the shared apParamsMap, so later requests that pass the map
		// carry them too until the next doCheckEnv clears it.
		apParamsMap.put("gisx", String.valueOf(gisx));
		apParamsMap.put("gisy", String.valueOf(gisy));
		wsmp().logon(logonHandler, apParamsMap, maptype, head("login"), body, sContext, timeout);
	}

	public void doLogout(Handler quitHandler, String username) {
		doLogout(quitHandler, username, 0);
	}

	public void doLogout(Handler quitHandler, String username, int timeout) {
		// The heartbeat service is stopped before the logout request is sent, whatever the
		// request's outcome.
		sContext.stopService(new Intent(sContext, WsmpHeartbeatService.class));
		wsmp().logout(quitHandler, head("logout"), body(username), timeout);
	}

	public void doRegister(Handler regHandler, String username, int timeout) {
		ReqBody body = body(username);
		// The username doubles as the mobile phone number.
		body.mobilephone = username;
		wsmp().reg(regHandler, apParamsMap, head("reg"), body, timeout);
	}

	public void doModPass(Handler modPassHandler, String cust_id, String oPasswd, String nPasswd, int timeout) {
		ReqBody body = body(cust_id);
		body.oldPass = oPasswd;
		body.newPass = nPasswd;
		wsmp().modPass(modPassHandler, apParamsMap, head("modPass"), body, timeout);
	}

	public void doResetPass(Handler resetHandler, String cust_id, String validcode, int timeout) {
		ReqBody body = body(cust_id);
		body.validcode = validcode;
		wsmp().resetPass(resetHandler, apParamsMap, head("resetPass"), body, timeout);
	}

	public void qryCustInfo(Handler queryCustHandler, String cust_id, int timeout) {
		wsmp().qryCustInfo(queryCustHandler, apParamsMap, head("qryCustInfo"), body(cust_id), timeout);
	}

	public void qryTimeout(Handler timeHandler, String cust_id, int timeout) {
		wsmp().qryTimeout(timeHandler, head("qryTimeout"), body(cust_id), timeout);
	}

	public void qryFlow(Handler flowHandler, String cust_id, int timeout) {
		wsmp().qryFlow(flowHandler, head("qryFlow"), body(cust_id), timeout);
	}

	/**
	 * A new WsmpAdmin is built on each call from the current wsmpurl and sContext.
	 */
	private WsmpAdmin wsmp() {
		return new WsmpAdmin(wsmpurl, sContext, this);
	}

	private static ReqHead head(String action) {
		ReqHead head = new ReqHead();
		head.action = action;
		head.vnoCode = vnocode;
		head.desKey = "";
		return head;
	}

	/** 客户号、本机及认证页面参数 */
	private static ReqBody body(String custCode) {
		ReqBody body = new ReqBody();
		body.custCode = custCode;
		body.ssid = ssid;
		body.mac = DeviceIDUtil.getLocalMacAddress(sContext);
		body.ip = DeviceIDUtil.getLocalWifiIpAddress(sContext);
		// apmac fills both apmac and wlanapmac, and wlanacip fills both wlanacip and acip; keys
		// missing from apParamsMap leave those fields null.
		body.apmac = apParamsMap.get("apmac");
		body.wlanapmac = apParamsMap.get("apmac");
		body.nasid = apParamsMap.get("nasid");
		body.wlanacname = apParamsMap.get("wlanacname");
		body.wlanacip = apParamsMap.get("wlanacip");
		body.acip = apParamsMap.get("wlanacip");
		body.BASIP = apParamsMap.get("BASIP");
		body.USERIP = apParamsMap.get("USERIP");
		return body;
	}

	public boolean appLogon(String cust_code, String username, String password, int timeout) {
		// Blocks the calling thread on the HTTP request; the result is true only when the reply's
		// head.retflag is "0".
		return isSucc(post("appLogon", vnocode, timeout, "custCode", cust_code, "userName", username, "pass", password));
	}

	public boolean appRegister(String cust_code, String username, String password, int timeout) {
		return isSucc(post("appRegister", vnocode, timeout, "custCode", cust_code, "userName", username, "pass", password));
	}

	public void regDev(final String cust_code, final String mac, final String device_token, final AsynResponse<String> resp) {
		// Runs on the WifiTP pool, and resp.succ is called on that pool thread with the raw reply,
		// "" included when post fails, so callers must inspect the content and switch threads for
		// UI work.
		WifiTP.add2BackTPool(new Runnable() {
			@Override
			public void run() {
				resp.succ(post("regDev", vnocode, 0, "custCode", cust_code, "mac", mac, "deviceToken", device_token));
			}
		});
	}

	public static String countOnlineUser(String bssid, String vno_code) {
		try {
			// Uses the vno_code argument rather than the configured vnocode and blocks the caller;
			// returns null when the reply is not JSON or lacks body.count.
			return new JSONObject(post("countOnlineUser", vno_code, 0, "apmac", bssid)).getJSONObject("body").getString("count");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static ArrayList<UserInfo> selectUserByAP(String bssid, String vno_code) {
		try {
			// Reads body.users with org.json, then reparses that array's text with fastjson into
			// UserInfo objects, matching fields by name.
			JSONArray users = new JSONObject(post("selectUserByAP", vno_code, 0, "apmac", bssid)).getJSONObject("body").getJSONArray("users");
			return (ArrayList<UserInfo>) JSON.parseArray(users.toString(), UserInfo.class);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void sendP2P(final String from, final String to, final String title, final String info, final AsynResponse<String> resp) {
		WifiTP.add2BackTPool(new Runnable() {
			@Override
			public void run() {
				// Same background pattern as regDev: the raw reply reaches resp on a pool thread.
				resp.succ(post("sendP2P", vnocode, 0, "from", from, "to", to, "title", title, "info", info));
			}
		});
	}

	public static void sendMsg(final String content, final AsynResponse<String> resp) {
		WifiTP.add2BackTPool(new Runnable() {
			@Override
			public void run() {
				resp.succ(post("sendMsg", vnocode, 0, "msg", content));
			}
		});
	}

	/**
	 * 向wsmpurl提交 {"head":{action, vnoCode}, "body":{键, 值, ...}}
	 * @param keyValues body的键值对
	 * @return 返回的内容, 失败时为""
	 */
	private static String post(String action, String vno_code, int timeout, String... keyValues) {
		try {
			JSONObject body = new JSONObject();
			// keyValues alternates key and value and needs an even length:
			// ("custCode","c1","pass","p") gives the body {"custCode":"c1","pass":"p"}, and a null
			// value leaves its key out.
			for (int i = 0; i < keyValues.length; i += 2) {
				body.put(keyValues[i], keyValues[i + 1]);
			}
			JSONObject param = new JSONObject();
			param.put("head", new JSONObject().put("action", action).put("vnoCode", vno_code));
			param.put("body", body);
			return AppHttpHandler.doIPO(wsmpurl, param.toString(), timeout);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static boolean isSucc(String result) {
		try {
			// A reply that is not JSON, "" from post included, or one lacking head.retflag throws
			// JSONException and counts as failure.
			return "0".equals(new JSONObject(result).getJSONObject("head").getString("retflag"));
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * GET url?vnocode=, 返回 [{"ssid","stype","sort"}, ...]
	 * @param ssids 依次加入读到的SsidInfo
	 * @return 以ssid为键
	 */
	public static HashMap<String, SsidInfo> getSsids_1(String url, LinkedList<SsidInfo> ssids) throws Exception {
		// Any reply that is not a JSON array, "" after a failed GET included, throws to the
		// caller.
		JSONArray arr = new JSONArray(NetUtil.get_new(url,
				Collections.singletonList(new BasicNameValuePair("vnocode", vnocode))));
		HashMap<String, SsidInfo> map = new HashMap<String, SsidInfo>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			// ssid is required, while stype defaults to "" and sort to 0. A repeated ssid is added
			// to the list twice, but the map keeps the later entry.
			SsidInfo info = new SsidInfo(o.getString("ssid"), o.optString("stype"), o.optInt("sort"));
			ssids.add(info);
			map.put(info.ssid, info);
		}
		return map;
	}

	public Location getGisXY() {
		WifiLocationManager lm = WifiLocationManager.getInstance();
		// initLocation runs before the read on every call.
		lm.initLocation();
		return lm.getMyLocation();
	}

	/** 推送消息服务(WebSocket) */
	public void startCheckMsg() {
		sContext.startService(new Intent(sContext, RecieveMsgService.class));
	}

	public void stopCheckMsg() {
		sContext.stopService(new Intent(sContext, RecieveMsgService.class));
	}

	/** 停止SDK启动的服务和定位 */
	public void releaseUnUsedResource() {
		// Stops all three SDK services whether or not they are running, then tears down the
		// location manager.
		for (Class<?> c : new Class<?>[] { WsmpHeartbeatService.class, CheckOnlineService.class, RecieveMsgService.class }) {
			sContext.stopService(new Intent(sContext, c));
		}
		WifiLocationManager.getInstance().destoryLocationManager();
	}

	/**
	 * This accessor and those below only delegate to the settings persisted by SettingUtility.
	 */
	public void setUserInfo(String userinfo) {
		SettingUtility.setUserInfo(userinfo);
	}

	public String getUserInfo() {
		return SettingUtility.getUserInfo();
	}

	public void setAppid(String appid) {
		SettingUtility.setAppid(appid);
	}

	public String getAppid() {
		return SettingUtility.getAppid();
	}

	public void setModulus(String modulus) {
		SettingUtility.setModulus(modulus);
	}

	public String getModulus() {
		return SettingUtility.getModulus();
	}

	public void setExponent(String exponent) {
		SettingUtility.setExponent(exponent);
	}

	public String getExponent() {
		return SettingUtility.getExponent();
	}
}
