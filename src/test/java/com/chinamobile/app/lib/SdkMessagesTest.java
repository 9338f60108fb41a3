/*
 * Checks how pushed messages reach the app. Before each test, listen registers a receiver for the
 * push action and collects its intents; pushed(content, type) reports whether one carries that
 * msgcontent and msgtype. The tests cover four behaviours. Point-to-point messages arrive over
 * RecieveMsgService's WebSocket while it runs, and stay on the LBS server for polling after it
 * stops. A push socket that gets no handshake reply is closed before the next try.
 * DemoCheckMsgService's poll must not hold the main looper. A message to all reaches a registered
 * device by poll. Each device gets a fresh MAC from onFreshDevice as its client id.
 */
package com.chinamobile.app.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.chinamobile.app.lib.bl.WifiInterface;
import com.chinamobile.app.lib.service.DemoCheckMsgService;
import com.chinamobile.app.lib.service.RecieveMsgService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkMessagesTest extends SdkTestBase {

	/**
	 * Filled by the receiver registered in listen; JUnit builds a new test instance per test, so
	 * each test starts with an empty list.
	 */
	private final List<Intent> pushed = new CopyOnWriteArrayList<Intent>();

	@Before
	public void listen() {
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				pushed.add(intent);
			}
		}, new IntentFilter("cn.10086.metting.wifi.message.push"));
	}

	private boolean pushed(String content, String type) {
		for (Intent i : pushed) {
			if (content.equals(i.getStringExtra("msgcontent")) && type.equals(i.getStringExtra("msgtype"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void p2pMessageArrivesByWebSocketUntilStopped() throws Exception {
		String mac = onFreshDevice();
		WifiInterface.startCheckMsg();
		assertEquals(RecieveMsgService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		// sendP2P must answer with retflag 0; the broadcast for this point-to-point message is
		// then expected with msgtype 1.
		assertEquals("0", retflag(answer(r -> WifiInterface.sendP2P(freshNumber(), mac, "title", "hello " + mac, r))));
		// startCheckMsg only records a start intent under Robolectric, so the service is created
		// here, which is what opens its WebSocket.
		ServiceController<RecieveMsgService> service = Robolectric.buildService(RecieveMsgService.class).create();
		waitUntil("the pushed message", () -> pushed("hello " + mac, "1"));

		WifiInterface.stopCheckMsg();
		assertEquals(RecieveMsgService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		// Waits for RecieveMsgService to log a line starting with Disconnected before sending
		// again, so the next message cannot come by push.
		waitUntil("the socket closed", () -> ShadowLog.getLogsForTag(RecieveMsgService.selfFullName).stream()
				.anyMatch(l -> l.msg.startsWith("Disconnected")));
		assertEquals("0", retflag(answer(r -> WifiInterface.sendP2P(freshNumber(), mac, "title", "later " + mac, r))));
		// With no socket open, the message stays on the LBS server, and a poll for this MAC as
		// client id must return it.
		try (InputStream in = new URL(System.getProperty("wifiportal.lbs.url") + "msg.Msg/poll?clientid=" + mac).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("later " + mac));
		}
	}

	@Test
	public void unansweredPushSocketIsClosedBeforeTheNextTry() throws Exception {
		String push = System.getProperty("wifiportal.push.url");
		// The push URL is read from a system property; pointing it at a socket that accepts but
		// never replies leaves the handshake unanswered, and finally puts the URL back for later
		// tests.
		try (ServerSocket silent = new ServerSocket(0)) {
			silent.setSoTimeout(10000);
			System.setProperty("wifiportal.push.url", "ws://127.0.0.1:" + silent.getLocalPort() + "/websocket");
			ServiceController<RecieveMsgService> service = Robolectric.buildService(RecieveMsgService.class).create();
			try (Socket first = silent.accept()) {
				first.setSoTimeout(10000);
				first.getInputStream().read(); // the handshake has come: the first try is under way
				// Two seconds of looper time lets the service give up on the first try and start
				// the next, whose connection is accepted and closed at once.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
				silent.accept().close();
				// If the first socket were left open, this read would block until the 10 s timeout
				// and throw, failing the test.
				first.getInputStream().readAllBytes(); // returns once the first socket is closed
			}
			service.destroy();
		} finally {
			System.setProperty("wifiportal.push.url", push);
		}
	}

	@Test
	public void messagePollLeavesTheMainThreadFreeWhileTheServerWaits() throws Exception {
		try (ServerSocket silent = new ServerSocket(0)) {
			// The poll goes to a port that accepts connections into its backlog but never answers.
			WifiInterface.initLBSEnv("http://127.0.0.1:" + silent.getLocalPort() + "/lbs/");
			ServiceController<DemoCheckMsgService> poll = Robolectric.buildService(DemoCheckMsgService.class).create();
			long start = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// idleFor runs looper tasks on this thread, so a poll made on the main looper would
			// hold it as long as the silent server does; the five-second wall-clock bound catches
			// that.
			assertTrue(System.currentTimeMillis() - start < 5000);
			poll.destroy();
		} finally {
			// Restores the LBS address from the system property so later tests poll the working
			// server.
			WifiInterface.initLBSEnv(System.getProperty("wifiportal.lbs.url"));
		}
	}

	@Test
	public void messageToAllReachesARegisteredDeviceByPoll() {
		String mac = onFreshDevice();
		// regDev registers the MAC with a token so that the message sendMsg sends to all can be
		// polled for it; it arrives with msgtype 0.
		assertEquals("0", retflag(answer(r -> WifiInterface.regDev(freshNumber(), mac, "token-" + mac, r))));
		assertEquals("0", retflag(answer(r -> WifiInterface.sendMsg("notice " + mac, r))));
		ServiceController<DemoCheckMsgService> poll = Robolectric.buildService(DemoCheckMsgService.class).create();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitUntil("the polled message", () -> pushed("notice " + mac, "0"));
		poll.destroy();
	}
}
