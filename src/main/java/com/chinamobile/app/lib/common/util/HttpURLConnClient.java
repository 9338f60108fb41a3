/*
 * Makes HTTP requests through java.net.HttpURLConnection in two ways. The static accessNet sends
 * one request without following redirects, stores the status code and the URL-decoded Location
 * header in an HttpResVO, and disconnects in every case. The instance methods connect,
 * readContents and disconnect share one static connection and must be called in that order, as
 * main does.
 */
package com.chinamobile.app.lib.common.util;

import com.chinamobile.app.lib.common.data.HttpResVO;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * 基于JavaSE实现的HTTP读取网页的例子
 */
public class HttpURLConnClient {
    /**
     * Set by connect and read by readContents and disconnect; being static, it is shared by every
     * instance.
     */
    private static HttpURLConnection conn;

    private int connect(String urlStr) throws Exception {
        URL url = new URL(urlStr);
        conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // getResponseCode is what actually sends the request and waits for the status line; the
        // second call in the return reuses that same response.
        System.out.println("返回码: " + conn.getResponseCode());
        System.out.println(conn.getURL().toString());
        return conn.getResponseCode();
    }

    public static HttpResVO accessNet(String urlStr, int timeout) {
        HttpResVO resvo = new HttpResVO();
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            // Timeout is in milliseconds; zero or a negative value falls back to 10000, so a
            // timeout of 0 gives 10 seconds.
            conn.setConnectTimeout(timeout > 0 ? timeout : 10000);
            conn.setReadTimeout(timeout > 0 ? timeout : 10000);
            // Without this a 3xx response would be followed, and the Location header this method
            // returns would be lost.
            conn.setInstanceFollowRedirects(false);
            System.out.println(conn.getURL().toString());
            String targetUrl = conn.getHeaderField("Location");
            int responseCode = conn.getResponseCode();

            System.out.println("返回码: " + responseCode);
            resvo.setCode(responseCode);
            // Only a non-empty Location is decoded; a missing header is stored as null.
            if (StringUtil.isNotEmpty(targetUrl)) {
                targetUrl = URLDecoder.decode(targetUrl, "UTF-8");
            }
            System.out.println("" + targetUrl);
            resvo.setResult(targetUrl);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the result holds the exception message and setCode is never called.
            resvo.setResult(e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return resvo;
    }

    private String readContents() throws Exception {
        StringBuffer sb = new StringBuffer();
        BufferedReader in = new BufferedReader(
                new InputStreamReader(conn.getInputStream()));
        String inputLine;
        while ((inputLine = in.readLine()) != null) {
            // readLine strips line terminators, so each line gets a single "\n" and a "\r\n" body
            // comes back with "\n" endings.
            sb.append(inputLine).append("\n");
        }
        return sb.toString();
    }

    private void disconnect() {
        conn.disconnect();
    }


    /**
     * 指定HTTP请求地址测试该工具类
     */
    public static void main(String[] args) throws Exception {
        HttpURLConnClient reader = new HttpURLConnClient();
        String url = "";

        reader.connect(url);
        String content = reader.readContents();
        System.out.println("网页内容：" + content);
        reader.disconnect();
    }
}
