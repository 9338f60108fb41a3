/*
 * Runs one request through the inherited doIPO, reads head.retflag and head.reason from the reply,
 * and posts them to the given Handler. The posted obj is the two-key JSON followed by a space and
 * the raw reply text, so a receiver must split it before parsing.
 */
package com.chinamobile.app.lib.bl.handler;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.app.lib.common.inter.BaseController;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeoutHandler extends BaseHandler{

	private String urlstr;
	private String params;
	private int timeout;
	
	private Handler wsmpHandler;
	
	public TimeoutHandler(Handler wsmpHandler, String urlstr, String params, int timeout){
		this.wsmpHandler = wsmpHandler;
		this.urlstr = urlstr;
		this.params = params;
		this.timeout = timeout;
	}

	/**
	 * Silences the lint warning for the new Integer call below, which turns retFlag into msg.what.
	 */
	@SuppressLint("UseValueOf")
	@Override
	public void run() {
		String result = doIPO(urlstr, params, timeout);
		String retFlag = "999";
		String reason = "";
		try {
			JSONObject resultJson = new JSONObject(result);
			retFlag = resultJson.getJSONObject("head").getString("retflag");
			reason = resultJson.getJSONObject("head").getString("reason");
			// custId and custCode are read but not stored. A missing one throws after the flag and
			// reason are set, so those still reach the message.
			resultJson.getJSONObject("body").getString("custId");
			resultJson.getJSONObject("body").getString("custCode");
			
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
			// For example, flag "0", reason "ok" and reply R give {"retFlag":"0","reason":"ok"} R.
			msg.obj =obj.toString() +" "+result;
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
