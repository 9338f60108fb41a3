/*
 * Stand-in (stubs/): eframe's HttpHandler, the handle HttpRequest.request returns. After cancel()
 * the request's listener gets no more callbacks.
 */
package com.taltetec.eframe.net.http;

public class HttpHandler {

	private volatile boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void cancel() {
		cancelled = true;
	}
}
