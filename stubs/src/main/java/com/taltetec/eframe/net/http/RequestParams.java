/*
 * Stand-in (stubs/): eframe's RequestParams: the URL, the form body parameters and the parser
 * of one HttpRequest.
 */
package com.taltetec.eframe.net.http;

import com.taltetec.eframe.parse.BaseParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	private String url;
	private BaseParser parser;
	private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public BaseParser getParser() {
		return parser;
	}

	public void setParser(BaseParser parser) {
		this.parser = parser;
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.put(name, value);
	}

	/**
	 * The body parameters as application/x-www-form-urlencoded (UTF-8): each name and value is
	 * encoded once as given, so a value the caller had already URL-encoded is sent encoded twice
	 * and a server decoding the form once gets back the caller's value.
	 */
	public String getFormBody() throws UnsupportedEncodingException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : bodyParams.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return body.toString();
	}
}
