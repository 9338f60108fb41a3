/*
 * Envelope of a server reply: code, msg and raw data, plus a typed result set later through
 * setDataObj. isSuccess holds only for code 0.
 */
package com.taltetec.gov.wifiportal.net;

/**
 * 后台接口返回数据：{"code":0,"msg":"...","data":{...}}
 * code 0 成功；401 会话超时（签名错误、token 无效或已注销）；其它为失败，msg 为提示信息。
 * data 由 CustomParser 解析为业务对象后通过 setDataObj 存入，getDataResult 取出。
 */
public class HttpResultData<T> {

	public static final int CODE_SUCCESS = 0;

	public static final int CODE_SESSION_TIMEOUT = 401;

	private int code;

	private String msg;

	private Object data;

	private T dataResult;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	@SuppressWarnings("unchecked")
	public void setDataObj(Object obj) {
		// Because of erasure, this cast checks nothing here; a value of the wrong type fails with
		// ClassCastException where the caller uses the result as T.
		this.dataResult = (T) obj;
	}

	public T getDataResult() {
		return dataResult;
	}

	public boolean isSuccess() {
		return code == CODE_SUCCESS;
	}
}
