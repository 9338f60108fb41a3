/*
 * Stand-in (stubs/): eframe's HttpException, the error handed to RequestListener.onFailure
 * (a network error or a non-2xx reply).
 */
package com.taltetec.eframe.exception;

public class HttpException extends Exception {

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
