/*
 * Simulates push delivery by polling an HTTP endpoint every 15 seconds on a background handler
 * thread, sending this device's MAC address as clientid. Replies that contain "dmid" or "clientid"
 * are parsed as a JSON array. Each element's msg object is rebroadcast as a push intent carrying
 * msgcontent and msgtype. onCreate starts the thread and schedules the first poll two seconds
 * later. onDestroy cancels the pending poll and quits the thread, so the loop lives only as long
 * as the service.
 */
package com.chinamobile.app.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.chinamobile.app.lib.common.inter.BaseController;
import com.chinamobile.app.lib.common.util.DeviceIDUtil;
import com.chinamobile.app.lib.common.util.L;
import com.chinamobile.app.lib.common.util.NetUtil;
import com.chinamobile.app.lib.common.util.StringUtil;

import java.util.LinkedList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模拟接收推送消息服务.
 */
public class DemoCheckMsgService extends Service {
	/**
	 * Prefixed with DEMO_, unlike the STD_ prefix on the name in RecieveMsgService.
	 */
	public static String selfFullName = "DEMO_"+DemoCheckMsgService.class.getName();
	private static long POLL_INTERVAL = 15000L; // 轮询的间隔	
	private final HandlerThread objThread = new HandlerThread("DemoCheckMsgService"); // 网络请求在后台线程进行
	private Handler objHandler;
	private static final long DELAY = 2000; // 启动两秒后开始轮询
	
	/**
	 * @功能 轮询推送消息
	 */
	private Runnable mTasks = new Runnable() {

		@Override
		public void run() {
			LinkedList<BasicNameValuePair> params =new LinkedList<BasicNameValuePair>(); 
			
			params.add(new BasicNameValuePair("clientid",DeviceIDUtil.getLocalMacAddress(getApplicationContext())));
			String retinfo = NetUtil.get_new(BaseController.lbsurl+"msg.Msg/poll", params);
			// The substring test is only a cheap filter. A reply that passes but is not a JSON
			// array throws JSONException, which is printed, and polling carries on.
			if(StringUtil.isNotEmpty(retinfo) && (retinfo.indexOf("dmid") >= 0 || retinfo.indexOf("clientid") >= 0)){
				try {
					JSONArray arr = new JSONArray(retinfo);
					if(arr != null && arr.length() > 0){
						for (int i = 0; i < arr.length(); i++) {
							// Each element must be an object whose msg object holds both string
							// keys. A missing key throws JSONException and skips the remaining
							// elements of that reply.
							JSONObject job = (JSONObject) arr.opt(i);
							JSONObject msgjson = job.getJSONObject("msg");
							sendPushMsg(msgjson.getString("msgcontent"),msgjson.getString("msgtype"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Rescheduled after every poll, whatever the reply was.
			objHandler.postDelayed(mTasks, POLL_INTERVAL);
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
	
	private void sendLoggedMsg(){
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
		objThread.start();
		objHandler = new Handler(objThread.getLooper());
		objHandler.postDelayed(mTasks, DELAY);
		L.i(this, "============> .onCreate");
	}

	@Override
	public void onDestroy() {
		objHandler.removeCallbacks(mTasks);
		objThread.quit();
		super.onDestroy();
		L.i(this, "============> .onDestroy");
	}
}
