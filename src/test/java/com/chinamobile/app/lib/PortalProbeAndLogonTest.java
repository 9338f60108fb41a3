/*
 * Robolectric tests that drive WifiInterface through environment probing, logon, logout, the
 * online-check service and the heartbeat service. Each test puts the device on the configured SSID
 * with onWifi, creates accounts in Accounts, and calls the asynchronous methods through reply.
 * reply's lambda receives the handler, and reply returns the Message the handler gets. The helpers
 * read what the shadow application recorded: broadcasts sent, services started and services
 * stopped. idle advances the main looper's clock and also runs the looper of the thread named
 * CheckOnlineService, where the online check's work is queued.
 */
package com.chinamobile.app.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.chinamobile.app.lib.bl.WifiInterface;
import com.chinamobile.app.lib.common.util.SettingUtility;
import com.chinamobile.app.lib.service.CheckOnlineService;
import com.chinamobile.app.lib.service.WsmpHeartbeatService;
import com.taltetec.gov.wifiportal.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.Accounts;
import standin.Gateway;

/** The portal probe, logon and logout through WifiInterface and the services they start. */
public class PortalProbeAndLogonTest extends SdkTestBase {

	/** A fresh Wi-Fi account on the WSMP stand-in. */
	static String account(String pwd) {
		// Registers the new number with the given password in Accounts, so a later logon with that
		// password can succeed.
		String user = freshNumber();
		Accounts.put(user, pwd);
		return user;
	}

	static boolean broadcast(String action) {
		return broadcasts(action) > 0;
	}

	static int broadcasts(String action) {
		int n = 0;
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			// Counts every recorded broadcast with this action, so repeats show up;
			// clearBroadcastIntents resets what is counted.
			n += action.equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	static Intent started(Class<?> service) {
		for (Intent i : shadowOf(app()).getAllStartedServices()) {
			// Matches on the component class name and returns the first start found; null means
			// the service was never started, which tests use to assert nothing ran.
			if (service.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	/** The services stopped since the last call. */
	static List<String> stopped() {
		List<String> names = new ArrayList<String>();
		// getNextStoppedService consumes each entry, so the next call returns only stops that
		// happened in between.
		for (Intent i; (i = shadowOf(app()).getNextStoppedService()) != null;) {
			names.add(i.getComponent().getClassName());
		}
		return names;
	}

	@Before
	public void notLetThrough() {
		// Resets Gateway before every test so one test's logon does not carry over into the next.
		Gateway.reset();
	}

	/** Moves the clock on, then runs what is due on the online check's own thread and the main looper. */
	static void idle(Duration d) {
		// The main looper is advanced first so timers due within d fire. Each live
		// CheckOnlineService looper then runs its queued work, and the main looper runs once more
		// to handle what that work posted back.
		shadowOf(Looper.getMainLooper()).idleFor(d);
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			// A looper whose thread has ended, for example after destroy, is skipped.
			if (looper.getThread().getName().equals("CheckOnlineService") && looper.getThread().isAlive()) {
				shadowOf(looper).idle();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void setupAndProbe() throws Exception {
		// The SDK must take its server address from the system property set for the test run.
		assertEquals(System.getProperty("wifiportal.wsmp.url"), WifiInterface.getWsmpUrl());
		onWifi(Constants.WIFI_SSID);
		assertTrue(WifiInterface.checkWifi());
		assertTrue(WifiInterface.isNetworkAvailable());

		// checkEnv results seen in these tests: 0 on the SSID before logon, 1 once logged on with
		// the user remembered, 2 online with the stored user cleared, and -1 when the probe gets
		// no answer.
		assertEquals(0, WifiInterface.checkEnv(0));
		assertEquals("02:1A:11:00:00:01", WifiInterface.apParamsMap().get("apmac"));
		assertTrue(WifiInterface.apParamsMap().get("gwip").length() > 0);
		assertFalse(WifiInterface.isOnline(0));

		// the probe gets no answer: its connection goes through a proxy that is not there
		ServerSocket closed = new ServerSocket(0);
		// Binding port 0 and then closing the socket leaves an address with nothing listening, so
		// a connection through it fails.
		final SocketAddress dead = new InetSocketAddress(closed.getInetAddress(), closed.getLocalPort());
		closed.close();
		final ProxySelector before = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Only the probe URL is routed to the dead proxy; every other URI keeps the
				// previous selector's choice.
				return uri.toString().equals(System.getProperty("wifiportal.probe.url"))
						? Collections.singletonList(new Proxy(Proxy.Type.HTTP, dead)) : before.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try {
			assertEquals(-1, WifiInterface.checkEnv(0));
		} finally {
			// Restored in finally so a failed assertion does not leave the JVM-wide proxy selector
			// changed for later tests.
			ProxySelector.setDefault(before);
		}

		((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// With Wi-Fi off and no active network, both checks must report false.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(WifiInterface.checkWifi());
		assertFalse(WifiInterface.isNetworkAvailable());
	}

	@Test
	public void logonProbeAndLogout() throws Exception {
		String user = account("246810");
		onWifi(Constants.WIFI_SSID);
		assertEquals(0, WifiInterface.checkEnv(0));

		Message m = reply(h -> WifiInterface.doLogon(h, user, "246810", 0, 0, "", 0));
		assertEquals(0, m.what);
		// obj is JSON whose result field is itself a JSON string, so it is parsed twice to reach
		// body.sessionid.
		JSONObject result = new JSONObject(new JSONObject((String) m.obj).getString("result"));
		assertTrue(result.getJSONObject("body").getString("sessionid").length() > 0);
		assertTrue(broadcast("cn.10086.metting.wifi.message.logged"));
		// the gateway let this device through and the user is remembered
		assertEquals(1, WifiInterface.checkEnv(0));
		assertTrue(WifiInterface.isOnline(0));
		// Clearing the stored user turns checkEnv from 1 into 2 while the device stays online.
		WifiInterface.setUserInfo("");
		assertEquals(2, WifiInterface.checkEnv(0));

		Intent heartbeat = started(WsmpHeartbeatService.class);
		// Logon must have started the heartbeat with the account name as its username extra.
		assertEquals(user, heartbeat.getStringExtra("username"));
		// The online check is built from the very Intent that logon started, so it runs with
		// logon's extras.
		ServiceController<CheckOnlineService> check = Robolectric.buildService(CheckOnlineService.class,
				started(CheckOnlineService.class)).create();
		// Two seconds lets the first check run; while online, it must send no offline broadcast.
		idle(Duration.ofSeconds(2));
		assertFalse(broadcast("cn.10086.metting.wifi.message.offline"));

		m = reply(h -> WifiInterface.doLogout(h, user));
		assertEquals(0, m.what);
		assertTrue(broadcast("cn.10086.metting.wifi.message.offline"));
		assertTrue(stopped().contains(WsmpHeartbeatService.class.getName()));

		// the probe is redirected to the portal again: the online check reports offline
		shadowOf(app()).clearBroadcastIntents();
		// Two minutes is long enough for a later check to run, which the next test also relies on.
		idle(Duration.ofMinutes(2));
		assertTrue(broadcast("cn.10086.metting.wifi.message.offline"));
		check.destroy();
		assertEquals(0, WifiInterface.checkEnv(0));
	}

	@Test
	public void onlineCheckReportsOfflineTwiceThenStopsInEveryRun() {
		onWifi(Constants.WIFI_SSID);
		// Two runs show the limit is kept per service instance: a new instance reports offline
		// twice again.
		for (int run = 0; run < 2; run++) {
			shadowOf(app()).clearBroadcastIntents();
			ServiceController<CheckOnlineService> check = Robolectric.buildService(CheckOnlineService.class).create();
			idle(Duration.ofSeconds(2));
			// Not logged on, the first check reports offline within 2 s, and a second report
			// follows within 2 minutes.
			assertEquals(1, broadcasts("cn.10086.metting.wifi.message.offline"));
			idle(Duration.ofMinutes(2));
			assertEquals(2, broadcasts("cn.10086.metting.wifi.message.offline"));
			assertFalse(shadowOf(check.get()).isStoppedBySelf());
			// After its second report the service stops itself, and no third broadcast arrives.
			idle(Duration.ofMinutes(2));
			assertEquals(2, broadcasts("cn.10086.metting.wifi.message.offline"));
			assertTrue(shadowOf(check.get()).isStoppedBySelf());
			check.destroy();
		}
	}

	@Test
	public void onlineCheckLeavesTheMainThreadFreeWhileTheProbeWaits() throws Exception {
		// The SDK host is pointed at a socket that never answers, so the probe hangs while the
		// main looper is driven.
		try (ServerSocket silent = new ServerSocket(0)) {
			SettingUtility.setHost("http://127.0.0.1:" + silent.getLocalPort() + "/");
			ServiceController<CheckOnlineService> check = Robolectric.buildService(CheckOnlineService.class).create();
			long start = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// The main looper must return within 5 s of real time, which shows the waiting probe
			// does not run on the main thread.
			assertTrue(System.currentTimeMillis() - start < 5000);
			check.destroy();
		}
	}

	@Test
	public void heartbeatStartedWithoutAnIntervalComesEveryThirtySeconds() {
		ServiceController<WsmpHeartbeatService> hb = Robolectric.buildService(WsmpHeartbeatService.class, new Intent())
				.create().startCommand(0, 0);
		idle(Duration.ofSeconds(2));
		// With no interval extra, the next task on the main looper is 30000 ms after the current
		// uptime.
		assertEquals(30000, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());
		hb.destroy();
	}

	@Test
	public void storedPasswordLogonWrongPasswordAndHeartbeatDeath() throws Exception {
		String user = account("135790");
		onWifi(Constants.WIFI_SSID);
		WifiInterface.checkEnv(0);

		// no stored password: the server refuses, nothing is started
		Message m = reply(h -> WifiInterface.doLogon(h, user));
		assertEquals(1, m.what);
		assertFalse(broadcast("cn.10086.metting.wifi.message.logged"));
		assertNull(started(WsmpHeartbeatService.class));

		// Once the password is stored, the two-argument doLogon uses it and succeeds.
		SettingUtility.setWifipwd("135790");
		assertEquals(0, reply(h -> WifiInterface.doLogon(h, user)).what);
		Intent heartbeat = started(WsmpHeartbeatService.class);
		assertEquals(1, WifiInterface.checkEnv(0));

		m = reply(h -> WifiInterface.wifiLogout(h, user, 15000));
		assertEquals(0, m.what);
		assertTrue(broadcast("cn.10086.metting.wifi.message.offline"));
		assertTrue(stopped().contains(WsmpHeartbeatService.class.getName()));

		// The server no longer knows the user, so every heartbeat is refused. A refusal counts when the
		// last counted one of that service instance is older than 30 s + the interval by the wall
		// clock, which Robolectric's clock does not move; the count itself is kept across instances.
		// So each of three runs of the service (2 s after its start) adds one: the third announces death.
		for (int i = 0; i < 3; i++) {
			// Each run reuses logon's heartbeat Intent with a distinct start id i.
			ServiceController<WsmpHeartbeatService> hb = Robolectric.buildService(WsmpHeartbeatService.class, heartbeat)
					.create().startCommand(0, i);
			idle(Duration.ofSeconds(2));
			if (i == 2) {
				// Only the third refusal announces death, so the broadcast is awaited only then.
				waitUntil("heartbeatdied", () -> broadcast("com.android.heartbeatdied"));
			}
			hb.destroy();
		}
	}
}
