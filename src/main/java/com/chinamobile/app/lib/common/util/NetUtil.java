/*
 * Plain HTTP GET helpers built on HttpURLConnection: get_new appends URL-encoded query parameters,
 * and get reads the whole response body as UTF-8 text. Failures are returned as an empty string
 * rather than thrown, so callers must treat "" as failure.
 */
package com.chinamobile.app.lib.common.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * HTTP GET 工具
 */
public class NetUtil {

	/** 向AP网关发起认证 */
	public static String getApAuth(String url) {
		return get(url);
	}

	/**
	 * 不跟随重定向访问url
	 * @return 被重定向时为解码后的Location
	 */
	public static String getRedirectInfo(String url) {
		// Passes a timeout of 0 to HttpURLConnClient and returns only its result string.
		return HttpURLConnClient.accessNet(url, 0).getResult();
	}

	/** 参数经URL编码后附在url后 */
	public static String get_new(String url, List<BasicNameValuePair> params) {
		StringBuilder sb = new StringBuilder(url);
		try {
			for (int i = 0; i < params.size(); i++) {
				// The first pair gets '?' and later ones '&', so url must not already carry a
				// query: "u" with vnocode "a b" gives "u?vnocode=a+b". If encoding throws, the
				// loop stops and the partly built URL is still fetched.
				sb.append(i == 0 ? '?' : '&').append(params.get(i).getName()).append('=')
						.append(URLEncoder.encode(params.get(i).getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return get(sb.toString());
	}

	private static String get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Fixed 10-second connect and read timeouts; there is no caller-supplied timeout on
			// this path.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			// readLine drops line breaks, so a multi-line body is joined into a single line.
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				sb.append(line);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// disconnect in finally runs on both the success and failure paths.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
