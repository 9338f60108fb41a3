/*
 * Base class for the Robolectric tests. It starts the servers once per JVM and shares them through
 * a static field. Before each test it resets SpUtils' singleton and grants the runtime
 * permissions. Its helpers fake a Wi-Fi connection, wait on the main looper for asynchronous
 * results, send one request through the app's own HTTP client, and sign a user in through the code
 * and login endpoints. Every asynchronous check goes through waitUntil, so each wait fails after
 * ten seconds.
 */
package com.taltetec.gov.wifiportal;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.taltetec.eframe.exception.HttpException;
import com.taltetec.eframe.net.HttpRequest;
import com.taltetec.eframe.net.http.RequestParams;
import com.taltetec.eframe.net.http.ResponseInfo;
import com.taltetec.eframe.net.http.listener.RequestListener;
import com.taltetec.gov.wifiportal.login.bean.LoginResultInfo;
import com.taltetec.gov.wifiportal.net.HttpCustomParam;
import com.taltetec.gov.wifiportal.net.HttpResultData;
import com.taltetec.gov.wifiportal.main.personal.bean.UserInfo;
import com.taltetec.gov.wifiportal.utils.SpUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.StandIns;

/** Starts the stand-in servers once and gives the app a fresh start for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Static and null-checked in startServers, so later test classes reuse the running servers
	 * instead of starting new ones.
	 */
	protected static StandIns servers;

	@BeforeClass
	public static void startServers() throws Exception {
		if (servers == null) {
			servers = StandIns.start();
		}
	}

	@Before
	public void freshApp() throws Exception {
		// Clearing the private static instance field by reflection drops the SpUtils object cached
		// from the previous test's application, along with its token and user.
		Field instance = SpUtils.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// All five permissions are granted by default; SplashPermissionTest denies them again to
		// exercise the prompts.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (the stand-ins answer on other threads). */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		// Ten seconds of wall time; each round idles the main looper so posted callbacks run,
		// checks the condition, then sleeps 20 ms to let the server threads progress.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// fail throws an AssertionError naming what was awaited.
		fail("timed out waiting for " + what);
	}

	/** Puts the device on a Wi-Fi network with that SSID. */
	protected static void onWifi(String ssid) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes ConnectivityManager report a connected Wi-Fi network as the active one.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		// The current WifiInfo is edited on its shadow and set back, so getConnectionInfo reports
		// the given SSID.
		WifiInfo info = wm.getConnectionInfo();
		shadowOf(info).setSSID(ssid);
		shadowOf(wm).setConnectionInfo(info);
	}

	/** Sends one request through the app's HTTP classes and waits for its parsed reply. */
	protected static HttpResultData<?> request(RequestParams params) {
		// One slot filled by either callback: the parsed result on success or the message on
		// failure; a null failure message would leave it empty and time out the wait.
		final Object[] reply = new Object[1];
		new HttpRequest().request(params, new RequestListener<Object>() {
			@Override
			public void onSuccess(ResponseInfo info, Object result) {
				reply[0] = result;
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				reply[0] = msg;
			}
		});
		waitUntil("a reply", () -> reply[0] != null);
		// A failure message, or a result of any other type, ends the test here with that message.
		if (!(reply[0] instanceof HttpResultData)) {
			fail("request failed: " + reply[0]);
		}
		return (HttpResultData<?>) reply[0];
	}

	/** Signs a user in as LoginActivity does (SMS code, login) and stores the token and the user. */
	protected static UserInfo signIn(String mobile) {
		// The first request makes the server issue a code, which lastCode reads back for the login
		// request; the returned key is stored as the token.
		request(HttpCustomParam.getLoginVerCodeParam(mobile));
		LoginResultInfo info = (LoginResultInfo) request(
				HttpCustomParam.getLoginParam(mobile, servers.backend.lastCode(mobile))).getDataResult();
		SpUtils.getInstance().setToken(info.getKey());
		// The Wi-Fi user name is set to the mobile number before the user is stored; LoginTest
		// expects the same after a real login.
		SpUtils.getInstance().setUserInfo(info.getUserInfo().setWifiUserName(mobile));
		return SpUtils.getInstance().getUserInfo();
	}
}
