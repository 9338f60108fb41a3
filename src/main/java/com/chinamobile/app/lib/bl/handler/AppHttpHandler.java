/*
 * Provides static POST helpers that send a request body to a URL and return the response text. One
 * helper uses plain HTTP; the other uses HTTPS with trust anchored in a BKS keystore loaded from
 * assets. Both open a connection, apply the same timeout rule, write params, and then read the
 * response line by line into one string. The HTTPS helper builds its SSL socket factory before any
 * network work and pairs it with a hostname verifier that defers to the platform default.
 */
package com.chinamobile.app.lib.bl.handler;

import android.content.Context;

import com.chinamobile.app.lib.bl.WifiSrvCtrl;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppHttpHandler {

	/** HTTP METHOD+POST定义 */
	private static final String METHOD_POST = "POST";

	/**
	 * host 验证: 交给系统默认的主机名校验
	 */
	private static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {

		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	/**
	 * Returns the response body with line breaks dropped, or an empty string if anything fails,
	 * because errors are only printed; callers cannot tell a failed request from an empty reply.
	 */
	public static String doIPO(String urlstr, String params, int timeout) {
		HttpURLConnection connection = null;

		String result = "";

		try {
			// 生成用于访问wsmp的httpHelper
			URL url = new URL(urlstr);
			connection = (HttpURLConnection) url.openConnection();

			// A timeout of zero or less falls back to 15000 ms for both connect and read; for
			// example 0 gives 15000 and 5000 stays 5000.
			connection
					.setConnectTimeout(timeout <= 0 ? 15000 : timeout);
			connection
					.setReadTimeout(timeout <= 0 ? 15000 : timeout);
			connection.setRequestMethod(METHOD_POST);
			connection.setDoOutput(true);

			// 发送请求
			connection.connect();

			OutputStream os = connection.getOutputStream();
			// getBytes() with no argument encodes params in the platform default charset.
			os.write(params.getBytes());
			os.flush();
			os.close();

			// 读取结果
			result = "";
			InputStream is = connection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));

			String line = br.readLine();
			while (line != null) {
				// readLine strips line terminators, so a reply of "a\nb" is returned as "ab".
				result += line;
				line = br.readLine();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// If the URL or openConnection failed, connection is still null; the exception from
			// disconnect is caught here and whatever result holds is returned.
			try {
				connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				return result;

			}
		}
		return result;
	}

	public static String doHttpsIPO(Context ctx, String urlstr,
			String bks_name, String pass_name, String params, int timeout)
			throws Exception {
		HttpsURLConnection connection = null;
		String result = "";
		// The keystore stream, password and SSL setup are fetched before the try, so any failure
		// there propagates to the caller instead of becoming the 999 JSON reply.
		InputStream kis = WifiSrvCtrl.getAssetsInputStreamByBKS(bks_name);
		String passwd = WifiSrvCtrl.getMetaDataByKey(pass_name);

		// =======================ssl=======================
		// 从证书库中读取原来的证书
		KeyStore ts = KeyStore.getInstance("BKS");
		ts.load(kis, passwd.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
		tmf.init(ts);
		// 生成用于SSL通讯的SSLScoket
		TrustManager[] tm = tmf.getTrustManagers();
		SSLContext sslContext = SSLContext.getInstance("SSL");
		sslContext.init(null, tm, new SecureRandom());
		SSLSocketFactory ssf = sslContext.getSocketFactory();

		try {

			// 将url创建成httpUrlConnection
			URL url = new URL(urlstr);
			connection = (HttpsURLConnection) url.openConnection();
			connection
					.setConnectTimeout(timeout <= 0 ? 15000 : timeout);
			connection
					.setReadTimeout(timeout <= 0 ? 15000 : timeout);
			connection.setRequestMethod(METHOD_POST);
			connection.setDoOutput(true);
			connection.setSSLSocketFactory(ssf);
			connection.setHostnameVerifier(HOSTNAME_VERIFIER);

			// 发送请求
			connection.connect();

			OutputStream os = connection.getOutputStream();
			os.write(params.getBytes());
			os.flush();
			os.close();

			// 读取结果
			result = "";
			InputStream is = connection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));

			String line = br.readLine();
			while (line != null) {
				result += line;
				line = br.readLine();
			}
		} catch (Exception e) {
			e.printStackTrace();

			// On a request failure the caller still gets parseable JSON: head.retflag "999",
			// head.reason the exception message (the text "null" when there is none), and an empty
			// body, the same shape the handler classes parse.
			JSONObject resultJson = new JSONObject();
			JSONObject head;
			try {
				head = new JSONObject();
				head.put("retflag", "999");
				head.put("reason", "" + e.getMessage());
				JSONObject body = new JSONObject();
				resultJson.put("head", head);
				resultJson.put("body", body);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			result = resultJson.toString();
		} finally {
			// The keystore stream is closed only here, once the request has finished or failed.
			kis.close();
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}
}
