/*
 * Receives push messages over a WebSocket and rebroadcasts them as push intents. onCreate reads
 * the device MAC address as the client id and connects at once. A handler on the creating thread
 * then checks every 5 seconds and reconnects whenever there is no client or no live connection has
 * been reported. The listener keeps the shared connected flag: onConnect sets it, and onDisconnect
 * and onError clear it. Text messages with "dmid" or "clientid" are parsed as a JSON array, and
 * each msg object becomes one broadcast; binary frames are ignored. onDestroy cancels the check
 * and disconnects.
 */
package com.chinamobile.app.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.chinamobile.app.lib.common.util.DeviceIDUtil;
import com.chinamobile.app.lib.common.util.L;
import com.chinamobile.app.lib.common.util.StringUtil;
import com.chinamobile.app.lib.ws.WebSocketClient;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过WebSocket接收推送消息
 */
public class RecieveMsgService extends Service {
	public static String selfFullName = "STD_" + RecieveMsgService.class.getName();
	private static String TAG = "STD_" + RecieveMsgService.class.getName();
	// 设置重连检测时间间隔
	private static long RECONNECT_INTERVAL = 5000;

	private static int count = 0;
	private Handler objHandler = new Handler();
	private static final long DELAY = 2000; // 启动两秒后开始检测连接
	String clientid;

	/**
	 * Written only by the listener callbacks and read by mTasks. It stays false until onConnect
	 * fires.
	 */
	private boolean connected = false;
	/**
	 * @功能 连接断开时重新连接
	 */
	private Runnable mTasks = new Runnable() {

		@Override
		public void run() {
			// This is also true while a new client's handshake has not yet called onConnect, and
			// then getConnect replaces that client.
			if(wsc == null || !connected) {
			    getConnect(clientid);
			}
 			objHandler.postDelayed(mTasks, RECONNECT_INTERVAL);
		}
	};

	/**
	 * 发送广播
	 * @param content
	 * @param msgtype
	 */
	private void sendPushMsg(String content,String msgtype){
		L.i(this, "============> .sendOfflineMsg");
		Intent intent = new Intent();
		intent.putExtra("msgcontent", content);
		intent.putExtra("msgtype", msgtype);
		intent.setAction("cn.10086.metting.wifi.message.push");
		sendBroadcast(intent);
	}

	private void sendLoggedMsg() {
		L.i(this, "============> .sendLoggedMsg");
		Intent intent = new Intent();
		intent.setAction("cn.10086.metting.wifi.message.logged");
		sendBroadcast(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		L.i(this, "============> .onRebind");
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		L.i(this, "============> .onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		L.i(this, "============> .onBind");
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		L.i(this, "============> .onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		clientid = DeviceIDUtil.getLocalMacAddress(getApplicationContext());
		getConnect(clientid);
		// The first check runs 2 seconds after the direct connect. If onConnect has not fired by
		// then, getConnect runs again.
		objHandler.postDelayed(mTasks, DELAY);
		L.i(this, "============> .onCreate");
	}

	@Override
	public void onDestroy() {
		objHandler.removeCallbacks(mTasks);
		if (wsc != null) {
			wsc.disconnect();
		}
		super.onDestroy();
		L.i(this, "============> .onDestroy");
	}

	WebSocketClient wsc = null;

	/**
	 * Always replaces the current client: the old one is disconnected first, then a new one is
	 * built and connected.
	 */
	private void getConnect(String uid) {
		if (wsc != null) {
			wsc.disconnect(); // 重连前关闭上一个连接
		}

		// The id is sent three times: as a session cookie, as a uid header, and in the query
		// string below.
		List<BasicNameValuePair> extraHeaders = Arrays.asList(
				new BasicNameValuePair("Cookie", "session=" + uid),
				new BasicNameValuePair("uid", uid));
		
		// The endpoint comes from the wifiportal.push.url system property, falling back to the
		// built-in address, with ?uid= and the id appended.
		wsc = new WebSocketClient(
				URI.create(System.getProperty("wifiportal.push.url", "ws://192.168.1.18:18082/websocket") + "?uid=" + uid),
				new WebSocketClient.Listener() {
					@Override
					public void onConnect() {
						connected = true;
						Log.d(TAG, "Connected!");
					}
		

					@Override
					public void onMessage(String message) {
						Log.d(TAG, String.format("Got string message! %s", message));
						String retinfo = message;
						// Same filter and parsing as the polling service. A non-array reply or a
						// missing key throws JSONException, which is printed and ends this
						// message.
						if(StringUtil.isNotEmpty(retinfo) && (retinfo.indexOf("dmid") >= 0 || retinfo.indexOf("clientid") >= 0)){
							try {
								JSONArray arr = new JSONArray(retinfo);
								if(arr != null && arr.length() > 0){
									for (int i = 0; i < arr.length(); i++) {
										JSONObject job = (JSONObject) arr.opt(i);
										JSONObject msgjson = job.getJSONObject("msg");
										sendPushMsg(msgjson.getString("msgcontent"),msgjson.getString("msgtype"));
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
					}

					@Override
					public void onMessage(byte[] data) {
					}

					@Override
					public void onDisconnect(int code, String reason) {
						connected = false;
						Log.d(TAG,
								String.format(
										"Disconnected! Code: %d Reason: %s",
										code, reason));
					}

					@Override
					public void onError(Exception error) {
						connected = false;
						Log.e(TAG, "Error!", error);
					}
				}, extraHeaders);

		wsc.connect();
	}
}
