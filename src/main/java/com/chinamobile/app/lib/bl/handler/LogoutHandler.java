/*
 * Runs a logout request and reports the outcome to a Handler supplied by the caller. run sends the
 * stored URL, params and timeout through the inherited doIPO and reads head.retflag and
 * head.reason from the JSON reply. In a finally block it always posts one Message, whose what is
 * the numeric flag and whose obj is a JSON string echoing the request, the reply and any parse
 * error.
 */
package com.chinamobile.app.lib.bl.handler;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.app.lib.common.inter.BaseController;
import com.chinamobile.app.lib.common.util.L;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutHandler extends BaseHandler{

	private String urlstr;
	private String params;
	private int timeout;
	private Handler quitHandler;
	
	public LogoutHandler(Handler quitHandler, String urlstr, String params, int timeout){
		this.quitHandler = quitHandler;
		this.urlstr = urlstr;
		this.params = params;
		this.timeout = timeout;
	}
	
	@Override
	public void run() {
		String result = doIPO(urlstr, params, timeout);
		// A fixed message text is removed wherever it occurs, so neither the parsed JSON nor the
		// result echoed to the handler contains it.
		result = result.replaceAll("无线接入控制失败", "");
		String retFlag = "999";
		String reason = "";
		String ExceptionInfo ="";
		try {
			JSONObject resultJson = new JSONObject(result);
			retFlag = resultJson.getJSONObject("head").getString("retflag");
			reason = resultJson.getJSONObject("head").getString("reason");
		} catch (Exception e) {
			e.printStackTrace();
			// On a parse failure, error holds the raw reply and the exception text, separated by
			// one space.
			ExceptionInfo = result + " " + e.getMessage();
		} finally {
			// a successful logout is broadcast as going offline
			if("0".equals(retFlag)){
				sendLogoutMsg();
			}
			
			Message msg = Message.obtain();
			// what is retFlag read as a decimal integer: "0" gives 0, and the fallback gives 999.
			msg.what = new Integer(retFlag);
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
			msg.obj =obj.toString();
			quitHandler.sendMessage(msg);
		}
	}
	/**
	 * Sends an Intent with only a fixed action and no extras, through the static
	 * BaseController.sContext, which must be set before run.
	 */
	private void sendLogoutMsg() {
		L.i(this, "============> .sendMsg");
		Intent intent = new Intent();
		intent.setAction("cn.10086.metting.wifi.message.offline");
		BaseController.sContext.sendBroadcast(intent);
	}
	public void stopCheckOnline() {
		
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
