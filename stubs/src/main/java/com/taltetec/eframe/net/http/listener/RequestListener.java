/*
 * Stand-in (stubs/): eframe's RequestListener. HttpRequest calls onStart, then onSuccess with the
 * parser's result or onFailure, all on the main thread.
 */
package com.taltetec.eframe.net.http.listener;

import com.taltetec.eframe.exception.HttpException;
import com.taltetec.eframe.net.http.ResponseInfo;

public abstract class RequestListener<T> {

	public void onStart() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo, Object data);

	public abstract void onFailure(HttpException error, String msg);
}
