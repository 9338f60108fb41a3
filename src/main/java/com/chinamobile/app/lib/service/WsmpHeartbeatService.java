/*
 * Sends a heartbeat request through WsmpAdmin at a fixed interval and broadcasts
 * com.android.heartbeatdied when results arrive after long gaps. onStartCommand reads the interval
 * in seconds, the vno code and the user name from the intent. onCreate schedules the first
 * heartbeat 2 seconds later on a handler created with the service, and each run reposts itself.
 * Results come back to heartbeatHook, which counts long gaps and broadcasts on every third.
 */
package com.chinamobile.app.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.chinamobile.app.lib.bl.WifiInterface;
import com.chinamobile.app.lib.bl.WsmpAdmin;
import com.chinamobile.app.lib.common.util.DeviceIDUtil;
import com.chinamobile.app.lib.common.util.L;
import com.chinamobile.app.lib.protocol.ReqBody;
import com.chinamobile.app.lib.protocol.ReqHead;

import java.util.Date;

/**
 * wsmp心跳服务
 */
public class WsmpHeartbeatService extends Service {
	// 设置心跳包发送时间间隔
	private static long HEARTBEAT_INTERVAL = 3; // 心跳间隔
	/**
	 * Computed once per instance from the static interval's value at that moment. For example, 3
	 * gives 33 seconds, and later changes made in onStartCommand do not alter it.
	 */
	private long NO_RET_HEARTBEAT_PKG_INTERVAL = 30+HEARTBEAT_INTERVAL; // 无响应判定间隔
	/**
	 * Static, so the count carries over to a new service instance in the same process.
	 */
	private static int rec_heart_count = 0;
	private long last_res_pkg_time;

	private Handler objHandler = new Handler();
	private static final long DELAY = 2000; // 启动两秒后开始发送心跳包
	
	/**
	 * @功能 发送心跳包
	 */
	private Runnable mTasks = new Runnable() {

		@Override
		public void run() {
			WsmpAdmin wsmp = new WsmpAdmin(WifiInterface.getWsmpUrl(), getApplicationContext());
			ReqHead head = new ReqHead();
			head.action = "heartbeat";
			head.vnoCode = vnocode;
			head.desKey = "";
			ReqBody body = new ReqBody();
			body.custCode = username;
			body.mac = DeviceIDUtil.getLocalMacAddress(getApplicationContext()).toUpperCase();
			body.ip = DeviceIDUtil.getLocalWifiIpAddress(getApplicationContext());
			
			wsmp.heartbeat(heartbeatHook, head, body, 15000); // 超时时间15秒.
			// HEARTBEAT_INTERVAL is in seconds, hence the *1000. The intent default of 30 gives a
			// 30000 ms delay.
			objHandler.postDelayed(mTasks, HEARTBEAT_INTERVAL*1000);
		}
	};
	
	/**
	 * 心跳包返回后的钩子
	 */
	private Handler heartbeatHook = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				System.out.println(""+msg);
			}
			else if(msg.what == 1){
				Date d = new Date();
				// A what==1 result counts only if more than NO_RET_HEARTBEAT_PKG_INTERVAL seconds
				// have passed since the last counted one. last_res_pkg_time starts at 0, so the
				// first always counts. For example, with 33 s and a counted result at T, one at
				// T+30 s is ignored and one at T+40 s counts.
				if(d.getTime() - last_res_pkg_time > NO_RET_HEARTBEAT_PKG_INTERVAL*1000){
					rec_heart_count++;
					last_res_pkg_time = d.getTime();
				}
				
				// The counter resets as the broadcast goes out, so it fires again after three more
				// counted results.
				if(rec_heart_count == 3){
					rec_heart_count = 0;
					sendMsg();
				}
			}
		}
	};	
	
	private String username;
    private String vnocode;
	private String wsmpurl;

	private void sendMsg(){
		// 发送广播
		Intent intent = new Intent("com.android.heartbeatdied");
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
	public IBinder onBind(Intent intent) {
		L.i(this, "============> .onBind");
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		L.i(this, "============> .onStartCommand");
		// 服务被系统重启时intent可能为空
		if (intent != null) {
			// A missing extra defaults to 30 seconds. The field is static, so the value carries
			// over to later instances.
			HEARTBEAT_INTERVAL = intent.getLongExtra("hbInterval", 30); // 秒
			wsmpurl = intent.getStringExtra("wsmpurl");
			vnocode = intent.getStringExtra("vnocode");
			username = intent.getStringExtra("username");
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		objHandler.postDelayed(mTasks, DELAY);
	}
	
	@Override
	public void onDestroy() {
		objHandler.removeCallbacks(mTasks);
		super.onDestroy();
		L.i(this, "onDestroy");
	}
	
}
