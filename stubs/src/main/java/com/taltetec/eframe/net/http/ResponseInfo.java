/*
 * Stand-in (stubs/): eframe's ResponseInfo, the reply (status code and text) passed to
 * RequestListener.onSuccess.
 */
package com.taltetec.eframe.net.http;

public class ResponseInfo<T> {

	public final int statusCode;
	public final String result;

	public ResponseInfo(int statusCode, String result) {
		this.statusCode = statusCode;
		this.result = result;
	}
}
