/*
 * Stand-in (stubs/): eframe's HttpRequest. POSTs the form body of a RequestParams to its URL with
 * HttpURLConnection on a background thread, runs the reply text through the params' parser there,
 * and reports onSuccess, or onFailure on an I/O error or a non-2xx status, on the main thread.
 */
package com.taltetec.eframe.net;

import android.os.Handler;
import android.os.Looper;

import com.taltetec.eframe.exception.HttpException;
import com.taltetec.eframe.net.http.HttpHandler;
import com.taltetec.eframe.net.http.RequestParams;
import com.taltetec.eframe.net.http.ResponseInfo;
import com.taltetec.eframe.net.http.listener.RequestListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpRequest {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "eframe-http");
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * Calls listener.onStart() at once (callers are on the main thread) and returns; the reply
	 * comes later on the main thread unless the returned handler has been cancelled by then.
	 */
	public <T> HttpHandler request(final RequestParams params, final RequestListener<T> listener) {
		final HttpHandler handler = new HttpHandler();
		final Handler main = new Handler(Looper.getMainLooper());
		listener.onStart();
		EXECUTOR.execute(() -> {
			Runnable callback;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(params.getUrl()).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(params.getFormBody().getBytes(StandardCharsets.UTF_8));
				}
				int code = conn.getResponseCode();
				if (code < 200 || code > 299) {
					throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
				}
				String text;
				try (InputStream in = conn.getInputStream()) {
					text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
				Object data = params.getParser() == null ? text : params.getParser().parseJSON(text);
				ResponseInfo<T> info = new ResponseInfo<T>(code, text);
				callback = () -> listener.onSuccess(info, data);
			} catch (IOException e) {
				HttpException error = new HttpException(e.toString(), e);
				callback = () -> listener.onFailure(error, error.getMessage());
			}
			final Runnable deliver = callback;
			main.post(() -> {
				if (!handler.isCancelled()) {
					deliver.run();
				}
			});
		});
		return handler;
	}
}
