/*
 * Response holder whose six public strings match, key for key, the JSON that LogoutHandler posts:
 * retFlag, reason, urlstr, params, result and error. head and body are created eagerly, so getHead
 * returns null only after setHead(null).
 */
package com.chinamobile.app.lib.common.data;

public class Resp {

	BaseHead head = new BaseHead();
	/**
	 * body has no accessor and is left out of toString.
	 */
	BaseBody body = new BaseBody();
	public String retFlag;
	public String reason;

	public String urlstr;
	public String params;
	public String result;
	public String error;

	public Resp() {
	}

	public BaseHead getHead() {
		return head;
	}

	public void setHead(BaseHead head) {
		this.head = head;
	}

	public String getRetFlag() {
		return retFlag;
	}

	public void setRetFlag(String retFlag) {
		this.retFlag = retFlag;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getUrlstr() {
		return urlstr;
	}

	public void setUrlstr(String urlstr) {
		this.urlstr = urlstr;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	@Override
	public String toString() {
		// The label reads LogonRespVO, and head prints through its own toString.
		return "LogonRespVO [head=" + head + ", retFlag=" + retFlag + ", reason=" + reason + ", urlstr=" + urlstr
				+ ", params=" + params + ", result=" + result + ", error=" + error + "]";
	}

}
