/*
 * Builds JSON requests for a WLAN portal service and sends them to BaseController.wsmpurl. Each
 * operation copies values from a ReqHead, a ReqBody and sometimes an AP parameter map into an
 * object of the form {"head":{...},"body":{...}} and serialises it. Login and logout queue a
 * BaseHandler through WifiTP.add2BackTPool, and the other asynchronous operations call start() on
 * their handler directly. Their replies reach the caller only through the Android Handler passed
 * in, so those methods return an empty string at once. downDistribute is the one synchronous path:
 * it posts through DownDisHandler on the calling thread and returns the vnocode parsed from the
 * reply.
 */
package com.chinamobile.app.lib.bl;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.app.lib.bl.handler.BaseHandler;
import com.chinamobile.app.lib.bl.handler.CustInfoHandler;
import com.chinamobile.app.lib.bl.handler.FlowHandler;
import com.chinamobile.app.lib.bl.handler.HeartbeatHandler;
import com.chinamobile.app.lib.bl.handler.LoginHandler;
import com.chinamobile.app.lib.bl.handler.LogoutHandler;
import com.chinamobile.app.lib.bl.handler.ModPassHandler;
import com.chinamobile.app.lib.bl.handler.RegHandler;
import com.chinamobile.app.lib.bl.handler.ResetPassHandler;
import com.chinamobile.app.lib.bl.handler.TimeoutHandler;
import com.chinamobile.app.lib.common.inter.BaseController;
import com.chinamobile.app.lib.common.util.StringUtil;
import com.chinamobile.app.lib.protocol.ReqBody;
import com.chinamobile.app.lib.protocol.ReqHead;
import com.chinamobile.app.lib.tp.WifiTP;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WsmpAdmin {

	/**
	 * Controller handed to the login and logout handlers through setApp before they are queued.
	 */
	private BaseController app;
	private String wsmpurl;
	private Context ctx;

	public WsmpAdmin(String wsmpurl, Context ctx, BaseController app) {
		this.wsmpurl = wsmpurl;
		this.ctx = ctx;
		this.app = app;
	}

	public WsmpAdmin(String wsmpurl, Context ctx) {
		this.wsmpurl = wsmpurl;
		this.ctx = ctx;
		this.app = app;
	}

	/**
	 * Queues a login and returns an empty string, because the reply goes to wsmpHandler through
	 * LoginHandler. LoginHandler also receives apParamsMap, the customer code and the ctx
	 * parameter, which shadows the field of the same name.
	 */
	public String logon(Handler wsmpHandler, HashMap<String, String> apParamsMap, String maptype, ReqHead head, ReqBody body, Context ctx, int timeout) {
		
		String result = "";

		String paramStr = "";
		
		try {
			
			JSONObject head_val = new JSONObject();
			head_val.put("action", head.action);
			head_val.put("vnoCode", head.vnoCode);

			JSONObject body_val = new JSONObject();
			body_val.put("custCode", body.custCode);
			body_val.put("ssid", body.ssid);
			body_val.put("mac", body.mac);
			body_val.put("nasid", body.nasid);
			body_val.put("wlanapmac", body.wlanapmac);
			// Location fields are sent only when maptype is neither null nor the literal string
			// "null". For example, a maptype of null leaves gisx, gisy and maptype out of the body
			// entirely.
			if (null != maptype && !maptype.equals("null")) {
				body_val.put("gisx", apParamsMap.get("gisx"));
				body_val.put("gisy", apParamsMap.get("gisy"));
				body_val.put("maptype", maptype);
			}
			// apParamsMap must be non-null here because get is called on it unconditionally. A key
			// missing from the map yields null, and org.json's put with a null value removes the
			// key, so that field is omitted from the body.
			body_val.put("wlanacname", apParamsMap.get("wlanacname"));
			body_val.put("wlanacip", apParamsMap.get("wlanacip"));
			//优先使用wlanusermac，为空时使用wlanparameter
			body_val.put("wlanusermac", StringUtil.isNotEmpty(apParamsMap.get("wlanusermac")) ? apParamsMap.get("wlanusermac") : apParamsMap.get("wlanparameter"));
			body_val.put("apmac", apParamsMap.get("apmac"));
			body_val.put("pass", body.pass);
			body_val.put("BASIP", apParamsMap.get("BASIP"));
			body_val.put("USERIP", apParamsMap.get("USERIP"));
			// The server field ip is filled from the map's wlanuserip key, not from body.ip.
			body_val.put("ip", apParamsMap.get("wlanuserip"));

			JSONObject param = new JSONObject();
			param.put("head", head_val);
			param.put("body", body_val);
			paramStr = param.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If building the JSON threw, paramStr is still the empty string and the handler is
		// created with it anyway.
		BaseHandler bhandler = new LoginHandler(wsmpHandler, BaseController.wsmpurl, paramStr, apParamsMap, body.custCode, ctx, timeout);
		
		// The chained setters configure the handler before it is queued; logout uses the same
		// action value 1.
		bhandler.setApp(app).setAction(1).setCustCode(body.custCode);
		
		// Runs the login in WifiTP's background pool instead of on the caller's thread.
		WifiTP.add2BackTPool(bhandler);
		
		return result;
	}

	/**
	 * Unlike logon, every body field comes from ReqBody and none from a parameter map, and the
	 * head also carries desKey. The reply is delivered to quitHandler.
	 */
	public String logout(Handler quitHandler,  ReqHead head, ReqBody body, int timeout) {
		String result = "";

		String paramStr = "";
		try {
			JSONObject head_val = new JSONObject();
			head_val.put("action", head.action);
			head_val.put("vnoCode", head.vnoCode);
			head_val.put("desKey", head.desKey);

			JSONObject body_val = new JSONObject();
			body_val.put("custCode", body.custCode);
			body_val.put("mac", body.mac);
			body_val.put("ip", body.ip);
			body_val.put("acip", body.acip);
			body_val.put("wlanapmac", body.wlanapmac);
			body_val.put("nasid", body.nasid);
			body_val.put("wlanacname", body.wlanacname);
			body_val.put("wlanacip", body.wlanacip);
			body_val.put("BASIP", body.BASIP);
			body_val.put("USERIP", body.USERIP);

			JSONObject param = new JSONObject();
			param.put("head", head_val);
			param.put("body", body_val);
			paramStr = param.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		BaseHandler bhandler = new LogoutHandler(quitHandler, BaseController.wsmpurl, paramStr, timeout);
		
		bhandler.setApp(app).setAction(1).setCustCode(body.custCode);
		
		WifiTP.add2BackTPool(bhandler);
		
		return result;
	}

	/**
	 * Sends registration details under custCode. The handler is started directly with start()
	 * rather than queued through WifiTP.
	 */
	public String reg(Handler wsmpHandler, HashMap<String, String> params, ReqHead head, ReqBody body, int timeout) {

		String result = "";

		String paramStr = "";
		try {
			JSONObject head_val = new JSONObject();
			head_val.put("action", head.action);
			head_val.put("vnoCode", head.vnoCode);

			JSONObject body_val = new JSONObject();
			body_val.put("custCode", body.custCode);
			body_val.put("mobilephone", body.mobilephone);
			body_val.put("ssid", body.ssid);
			body_val.put("mac", body.mac);
			body_val.put("ip", body.ip);
			body_val.put("apmac", body.apmac);
			body_val.put("acip", body.acip);
			body_val.put("pass", body.pass);

			JSONObject param = new JSONObject();
			param.put("head", head_val);
			param.put("body", body_val);
			paramStr = param.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		new RegHandler(wsmpHandler, BaseController.wsmpurl, paramStr, timeout).start();
		
		return result;
	}

	/**
	 * Sends the old and new password under custCode. The outcome is reported to wsmpHandler, so
	 * the returned string is empty.
	 */
	public String modPass(Handler wsmpHandler, HashMap<String, String> params, ReqHead head, ReqBody body, int timeout) {

		String result = "";

		String paramStr = "";
		try {
			JSONObject head_val = new JSONObject();
			head_val.put("action", head.action);
			head_val.put("vnoCode", head.vnoCode);

			JSONObject body_val = new JSONObject();
			body_val.put("custCode", body.custCode);
			body_val.put("oldPass", body.oldPass);
			body_val.put("newPass", body.newPass);

			JSONObject param = new JSONObject();
			param.put("head", head_val);
			param.put("body", body_val);
			paramStr = param.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new ModPassHandler(wsmpHandler, BaseController.wsmpurl, paramStr, timeout).start();
		
		return result;
	}

	/**
	 * Only custCode goes in the body, with action and vnoCode in the head; no desKey is included.
	 */
	public String resetPass(Handler wsmpHandler, HashMap<String, String> params, ReqHead head, ReqBody body, int timeout) {

		String result = "";

		String paramStr = "";
		try {
			JSONObject head_val = new JSONObject();
			head_val.put("action", head.action);
			head_val.put("vnoCode", head.vnoCode);

			JSONObject body_val = new JSONObject();
			body_val.put("custCode", body.custCode);

			JSONObject param = new JSONObject();
			param.put("head", head_val);
			param.put("body", body_val);
			paramStr = param.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new ResetPassHandler(wsmpHandler, BaseController.wsmpurl, paramStr, timeout).start();
		return result;
	}

	/**
	 * The body carries custCode, mac and ip, and heartbeatHook receives whatever HeartbeatHandler
	 * produces from the reply.
	 */
	public String heartbeat(Handler heartbeatHook, ReqHead head, ReqBody body, int timeout) {
		String result = "";

		String paramStr = "";
		try {
			JSONObject head_val = new JSONObject();
			head_val.put("action", head.action);
			head_val.put("vnoCode", head.vnoCode);
			head_val.put("desKey", head.desKey);

			JSONObject body_val = new JSONObject();
			body_val.put("custCode", body.custCode);
			body_val.put("mac", body.mac);
			body_val.put("ip", body.ip);

			JSONObject param = new JSONObject();
			param.put("head", head_val);
			param.put("body", body_val);
			paramStr = param.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		new HeartbeatHandler(heartbeatHook, BaseController.wsmpurl, paramStr, timeout).start();
		return result;
	}

	public String setDefaultPwd() {

		return null;
	}

	/**
	 * Posts params to urlstr on the calling thread and blocks until the reply is read or the
	 * timeout elapses. The same timeout, in milliseconds, applies to both connecting and reading.
	 */
	public static String DownDisHandler(String urlstr, String params, int timeout) {
		String result = "";
		HttpURLConnection connection = null;

		try {

			URL url = new URL(urlstr);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod("POST");

			connection.setDoOutput(true);
			connection.connect();

			OutputStream os = connection.getOutputStream();

			// getBytes uses the platform default charset, so the request encoding follows the
			// device setting.
			os.write(params.getBytes());

			os.flush();
			os.close();

			InputStream is = connection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			// Lines are joined without separators, so a reply spread over several lines becomes
			// one JSON string.
			String line = br.readLine();
			while (line != null) {
				result += line;
				line = br.readLine();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// After any of these failures result stays empty, and parsing the empty string below
			// throws, so the method returns an empty vnocode.
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		String vnocode = "";

		try {
			JSONObject resultJson = new JSONObject(result);
			// getString throws when a key is absent, so head.retflag and head.reason must both
			// exist even though their values are discarded. For example,
			// {"head":{"retflag":"0"},"body":{"vnocode":"A1"}} lacks reason and returns "", while
			// adding "reason":"ok" makes it return "A1".
			resultJson.getJSONObject("head").getString("retflag");
			resultJson.getJSONObject("head").getString("reason");
			vnocode = resultJson.getJSONObject("body").getString("vnocode");

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return vnocode;

	}

	public String doAuthorization(ReqHead head, ReqBody body) {
		return null;
	}

	/**
	 * The head includes desKey and the body only custCode. CustInfoHandler posts the request and
	 * reports the reply to wsmpHandler.
	 */
	public String qryCustInfo(Handler wsmpHandler, HashMap<String, String> params, ReqHead head, ReqBody body, int timeout) {

		String result = "";

		String paramStr = "";

		try {
			JSONObject head_val = new JSONObject();
			head_val.put("action", head.action);
			head_val.put("vnoCode", head.vnoCode);
			head_val.put("desKey", head.desKey);
			
			JSONObject body_val = new JSONObject();
			body_val.put("custCode", body.custCode);

			JSONObject param = new JSONObject();
			param.put("head", head_val);
			param.put("body", body_val);
			paramStr = param.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new CustInfoHandler(wsmpHandler, BaseController.wsmpurl, paramStr, timeout).start();
		
		return result;
	}

	/**
	 * Synchronous, unlike the other operations: the caller's thread waits inside DownDisHandler.
	 * It gets the vnocode directly, or an empty string on any network or parsing error.
	 */
	public String downDistribute(HashMap<String, String> params, ReqHead head, ReqBody body, int timeout) {

		String paramStr = "";

		try {
			JSONObject head_val = new JSONObject();
			head_val.put("action", head.action);
			head_val.put("vnoCode", head.vnoCode);

			JSONObject body_val = new JSONObject();
			body_val.put("custCode", body.custCode);
			body_val.put("ssid", body.ssid);
			body_val.put("mac", body.mac);
			body_val.put("ip", body.ip);
			body_val.put("apmac", body.apmac);
			body_val.put("wlanapmac", body.wlanapmac);
			body_val.put("nasid", body.nasid);
			body_val.put("wlanacname", body.wlanacname);
			body_val.put("acip", body.acip);
			body_val.put("pass", body.pass);

			JSONObject param = new JSONObject();
			param.put("head", head_val);
			param.put("body", body_val);
			paramStr = param.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return DownDisHandler(BaseController.wsmpurl, paramStr, timeout);
	}

	/**
	 * Builds the same request shape as qryFlow and differs only in the handler that sends it and
	 * interprets the reply.
	 */
	public String qryTimeout(Handler wsmpHandler, ReqHead head, ReqBody body, int timeout) {

		String result = "";

		String paramStr = "";

		try {

			JSONObject head_val = new JSONObject();
			head_val.put("action", head.action);
			head_val.put("vnoCode", head.vnoCode);
			head_val.put("desKey", head.desKey);

			JSONObject body_val = new JSONObject();
			body_val.put("custCode", body.custCode);

			JSONObject param = new JSONObject();
			param.put("head", head_val);
			param.put("body", body_val);

			paramStr = param.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		new TimeoutHandler(wsmpHandler, BaseController.wsmpurl, paramStr, timeout).start();

		return result;

	}

	/**
	 * Sends action, vnoCode, desKey and custCode through FlowHandler, whose reply goes to
	 * wsmpHandler; the returned string is always empty.
	 */
	public String qryFlow(Handler wsmpHandler, ReqHead head, ReqBody body, int timeout) {

		String result = "";

		String paramStr = "";

		try {

			JSONObject head_val = new JSONObject();
			head_val.put("action", head.action);
			head_val.put("vnoCode", head.vnoCode);
			head_val.put("desKey", head.desKey);

			JSONObject body_val = new JSONObject();
			body_val.put("custCode", body.custCode);

			JSONObject param = new JSONObject();
			param.put("head", head_val);
			param.put("body", body_val);

			paramStr = param.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		new FlowHandler(wsmpHandler, BaseController.wsmpurl, paramStr, timeout).start();
		
		return result;

	}

}
