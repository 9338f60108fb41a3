/*
 * Checks in the background whether the device is still online. Every two minutes it requests a
 * redirect URL on its own handler thread. When the reply contains a portal marker, the device is
 * treated as offline and an offline intent is broadcast. onCreate starts the thread and schedules
 * the first check two seconds later. onDestroy removes the pending check and quits the thread. The
 * static count is shared by the checks and reset on each create.
 */
package com.chinamobile.app.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.chinamobile.app.lib.common.inter.WifiConst;
import com.chinamobile.app.lib.common.util.L;
import com.chinamobile.app.lib.common.util.NetUtil;
import com.chinamobile.app.lib.common.util.SettingUtility;
import com.chinamobile.app.lib.common.util.StringUtil;

/**
 * 后台定时检测在线状态
 */
public class CheckOnlineService extends Service {

	// 设置检测时间间隔
	private static long CHECK_INTERVAL = 1000*60*2;
	
	/**
	 * Counts checks that found the portal redirect. The first two send the offline broadcast and
	 * the third stops the service.
	 */
	private static int count = 0;
	private final HandlerThread objThread = new HandlerThread("CheckOnlineService"); // 网络请求在后台线程进行
	private Handler objHandler;
	private static final long DELAY = 2000; // 启动两秒后开始检测
	public static String selfFullName = CheckOnlineService.class.getName();
	/**
	 * @功能 检测是否被重定向到认证页面,是则判定为不在线
	 */
	private Runnable mTasks = new Runnable() {

		@Override
		public void run() {
			// A host saved in settings, when not empty, replaces the default redirect URL.
			String redirect_url = WifiConst.FACT_REDIRECT_URL;
			if(StringUtil.isNotEmpty(SettingUtility.getHost())) {
				redirect_url = SettingUtility.getHost();
			}
			String retinfo = NetUtil.getRedirectInfo(redirect_url);
			// Finding "wsmp" or "wlanacname" in the reply is taken as being redirected to the
			// portal, which means offline.
			if(StringUtil.isNotEmpty(retinfo) && (retinfo.indexOf("wsmp") >= 0 || retinfo.indexOf("wlanacname") >= 0)){
				if(count < 2) { 
					sendOfflineMsg(); 
				} //被检测3次,则停止在线检测.
				else {
					stopSelf();
				}
				count ++;
			}
			// Reschedules itself on every run, matched or not, so the loop continues until
			// onDestroy removes it.
			objHandler.postDelayed(mTasks, CHECK_INTERVAL);
		}
	};
	
	private void sendOfflineMsg(){
		L.i(this, "============> .sendOfflineMsg");
		Intent intent = new Intent();
		intent.setAction("cn.10086.metting.wifi.message.offline");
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
		// The handler is bound to the background looper, so mTasks and its network call run off
		// the main thread.
		objHandler = new Handler(objThread.getLooper());
		count = 0; // 每次启动重新计数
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
