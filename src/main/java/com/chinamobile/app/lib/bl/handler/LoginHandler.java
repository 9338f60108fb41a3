/*
 * Performs login on a background thread: it POSTs params, reads head.retflag, head.reason,
 * body.sessionid and an optional body.hbInterval, then acts on success and reports to wsmpHandler.
 * When retflag is "0" it may authenticate against the AP gateway, broadcasts the logged-in action,
 * caches the customer code and wlanacname, starts CheckOnlineService, and starts
 * WsmpHeartbeatService with the heartbeat interval. The reported Message carries retFlag as what,
 * the interval as arg1, and a JSON of request, reply and error details as obj.
 */
package com.chinamobile.app.lib.bl.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.app.lib.common.inter.BaseController;
import com.chinamobile.app.lib.common.util.DeviceIDUtil;
import com.chinamobile.app.lib.common.util.L;
import com.chinamobile.app.lib.common.util.NetUtil;
import com.chinamobile.app.lib.common.util.SettingUtility;
import com.chinamobile.app.lib.service.CheckOnlineService;
import com.chinamobile.app.lib.service.WsmpHeartbeatService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录线程处理类
 */
public class LoginHandler extends BaseHandler {

	private String urlstr;
	private Handler wsmpHandler;
	private String params;
	/**
	 * AP parameters: gwip, ssid, apmac, token and wlanuserfirsturl feed doAuthorization, and the
	 * presence of wlanacname or BASIP suppresses that call.
	 */
	private HashMap<String, String> apParamsMap;
	private Context ctx;
	private int timeout;

	public LoginHandler(Handler wsmpHandler, String urlstr, String params,
			HashMap<String, String> apParamsMap, String custCode, Context ctx,
			int timeout) {
		this.wsmpHandler = wsmpHandler;
		this.urlstr = urlstr;
		this.params = params;
		this.apParamsMap = apParamsMap;
		this.custCode = custCode;
		this.ctx = ctx;
		this.timeout = timeout;

	}

	@Override
	public void run() {
		String result = doIPO(urlstr, params, timeout);
		System.out.println("result:" + result);

		String retFlag = "999";
		String reason = "";
		// Heartbeat interval default, kept if body.hbInterval is missing or parsing fails before
		// it is read; for example a body without hbInterval yields arg1 1800, and one with "600"
		// yields 600.
		String hbInterval = "1800";
		String sessionid = "";
		String ExceptionInfo = "";

		try {

			JSONObject resultJson = null;

			resultJson = new JSONObject(result);

			retFlag = resultJson.getJSONObject("head").getString("retflag");
			reason = resultJson.getJSONObject("head").getString("reason");

			sessionid = resultJson.getJSONObject("body").getString("sessionid");
			hbInterval = resultJson.getJSONObject("body").optString("hbInterval", hbInterval);

		} catch (Exception e) {
			e.printStackTrace();
			// A failure is captured as text for the error field of the report and does not stop
			// the success checks or the message below.
			ExceptionInfo = e.getMessage();
		}
		finally {
			// The success work runs only for the exact string "0". The gateway auth is sent before
			// the broadcast and caching.
			if ("0".equals(retFlag)) {
				if (apParamsMap.containsKey("wlanacname")
						|| apParamsMap.containsKey("BASIP")) {
					// 存在wlanacname或BASIP时不需要认证
				} else {
					doAuthorization(sessionid, custCode, apParamsMap);
				}
				// 发送登录成功广播
				sendLogonOkMsg();
				// 缓存用户信息
				SettingUtility.setUserInfo(custCode);
				startCheckOnline();

				// 缓存wlanacname
				SettingUtility.setWlanacname(apParamsMap.get("wlanacname"));
			}

			Message msg = Message.obtain();
			msg.what = new Integer(retFlag);
			// hbInterval must be numeric text; the same value is passed to the heartbeat service
			// as a long extra.
			msg.arg1 = new Integer(hbInterval);
			if (msg.what == 0) {
				ctx.startService(new Intent(ctx, WsmpHeartbeatService.class).putExtra("hbInterval", (long) msg.arg1)
						.putExtra("vnocode", BaseController.vnocode).putExtra("username", custCode));
			}

			JSONObject obj = new JSONObject();
			try {
				obj.put("retFlag", retFlag);
				obj.put("reason", reason);
				obj.put("urlstr", urlstr);
				obj.put("params", params);
				obj.put("result", result);
				obj.put("error", ExceptionInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			msg.obj = obj.toString();
			wsmpHandler.sendMessage(msg);
		}
	}

	/**
	 * 发送LOGON消息
	 */
	private void sendLogonOkMsg() {
		L.i(this, "============> .sendMsg");
		Intent intent = new Intent();
		intent.setAction("cn.10086.metting.wifi.message.logged");
		ctx.sendBroadcast(intent);
	}

	public void startCheckOnline() {
		ctx.startService(new Intent(ctx, CheckOnlineService.class));
	}

	public void startCheckOnlineSrv(String username) {

	}

	/**
	 * 向AP网关发起认证
	 */
	public void doAuthorization(String sessionid, String username,
			HashMap<String, String> apParamsMap) {
		// Builds a URL to the gateway's /portal/auth carrying the AP parameters, this device's
		// Wi-Fi IP and upper-cased MAC, retflag=0, the session id and the customer code, then
		// hands it to NetUtil.getApAuth. A missing map key appears in the URL as the text null.
		String ac_url = "http://" + apParamsMap.get("gwip") + "/portal/auth";

		String authString = "";

		authString = ac_url + "?" + "gwip=" + apParamsMap.get("gwip") + "&"
				+ "ssid=" + apParamsMap.get("ssid") + "&" + "apmac="
				+ apParamsMap.get("apmac") + "&" + "apsn=null" + "&" + "token="
				+ apParamsMap.get("token") + "&" + "wlanuserip="
				+ DeviceIDUtil.getLocalWifiIpAddress(ctx) + "&"
				+ "wlanusermac="
				+ DeviceIDUtil.getLocalMacAddress(ctx).toUpperCase() + "&"
				+ "retflag=0" + "&" + "sessionid=" + sessionid + "&"
				+ "custcode=" + username + "&" + "wlanuserfirsturl="
				+ apParamsMap.get("wlanuserfirsturl");

		NetUtil.getApAuth(authString);

	}

	@Override
	public BaseHandler setApp(BaseController app) {
		this.app = app;
		return this;
	}

	@Override
	public BaseHandler setAction(int actionCode) {
		this.actionCode = actionCode;
		return this;
	}

	@Override
	public BaseHandler setCustCode(String custCode) {
		this.custCode = custCode;
		return this;
	}
}
