/*
 * Runs a customer information query on its own thread. It POSTs params with doIPO, reads retflag
 * and reason from the reply's head and custId and custCode from its body, and always reports back
 * to the given Handler. The message carries the numeric retFlag as what, and a JSON summary
 * followed by the raw reply as obj.
 */
package com.chinamobile.app.lib.bl.handler;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.app.lib.common.inter.BaseController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户信息查询线程处理类
 */
public class CustInfoHandler extends BaseHandler {

	private String urlstr;
	private String params;
	private Handler wsmpHandler;
	private int timeout;

	public CustInfoHandler(Handler wsmpHandler, String urlstr, String params,
			int timeout) {
		this.urlstr = urlstr;
		this.wsmpHandler = wsmpHandler;
		this.params = params;
		this.timeout = timeout;

	}

	@SuppressLint("UseValueOf")
	@Override
	public void run() {
		String result = doIPO(urlstr, params, timeout);

		String retFlag = "999";
		String reason = "";
		String custCode = "";
		String custId = "";

		try {

			JSONObject resultJson = null;

			resultJson = new JSONObject(result);

			retFlag = resultJson.getJSONObject("head").getString("retflag");
			reason = resultJson.getJSONObject("head").getString("reason");

			JSONObject responseJson;
			responseJson = resultJson.getJSONObject("body");
			custId = responseJson.getString("custId");
			custCode = responseJson.getString("custCode");

		} catch (JSONException e) {
			// These returns still run the finally block, so a reply that fails to parse is
			// reported with the head fields read before the failure, or else with retFlag 999 and
			// an empty reason.
			e.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {

			Message msg = Message.obtain();
			// retflag must be numeric text, because new Integer parses it for msg.what.
			msg.what = new Integer(retFlag);

			JSONObject obj = new JSONObject();
			try {
				obj.put("retFlag", retFlag);
				obj.put("reason", reason);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// obj is the retFlag/reason JSON, one space, then the full reply text.
			msg.obj = obj.toString() + " " + result;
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
