/*
 * Status code and result string of one HTTP access; for a 3xx, doCheckEnv reads the result as the
 * redirect target.
 */
package com.chinamobile.app.lib.common.data;

//HTTP访问结果: 返回码及结果
public class HttpResVO {

	private int code;
	private String result;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
