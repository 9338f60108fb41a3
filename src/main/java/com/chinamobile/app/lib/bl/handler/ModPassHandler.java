/*
 * Runs one request through the inherited doIPO and posts the reply's head.retflag and head.reason
 * to the given Handler as a Message. what carries the numeric flag and obj a two-key JSON string.
 * The finally block posts it whether parsing succeeds or not, using 999 and an empty reason as
 * defaults.
 */
package com.chinamobile.app.lib.bl.handler;

import android.os.Handler;
import android.os.Message;

import com.chinamobile.app.lib.common.inter.BaseController;

import org.json.JSONException;
import org.json.JSONObject;

public class ModPassHandler extends BaseHandler{

	private String urlstr;
	private String params;
	private int timeout;
	private Handler wsmpHandler;
	
	public ModPassHandler(Handler wsmpHandler, String urlstr, String params, int timeout){
		this.wsmpHandler = wsmpHandler;
		this.urlstr = urlstr;
		this.params = params;
		this.timeout = timeout;
	}
	
	@Override
	public void run() {
		String result = doIPO(urlstr, params, timeout);
		String retFlag = "999";
		String reason = "";
		try {
			JSONObject resultJson = new JSONObject(result);
			retFlag = resultJson.getJSONObject("head").getString("retflag");
			reason = resultJson.getJSONObject("head").getString("reason");
			// body.hbInterval is read and then discarded. A reply without it still throws, but
			// only after retFlag and reason are assigned, so those values still reach the message.
			resultJson.getJSONObject("body").getString("hbInterval");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Message msg = Message.obtain();
			msg.what = new Integer(retFlag);
			JSONObject obj = new JSONObject();
			try {
				obj.put("retFlag", retFlag);
				obj.put("reason", reason);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			msg.obj =obj.toString();
			wsmpHandler.sendMessage(msg);
		}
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
