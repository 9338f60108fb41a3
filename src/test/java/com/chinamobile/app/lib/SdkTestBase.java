package com.chinamobile.app.lib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.chinamobile.app.lib.common.inter.AsynResponse;
import com.taltetec.gov.wifiportal.AppTestBase;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Calls the portal SDK as a caller does: results come to a Handler (what, obj) or an AsynResponse. */
public abstract class SdkTestBase extends AppTestBase {

	/**
	 * The start comes from the clock, e.g. 1234567 ms gives 12345670. Numbers and MACs share this
	 * counter, so no two calls in a run give the same value.
	 */
	private static final AtomicLong NUMBERS = new AtomicLong(System.currentTimeMillis() % 10000000L * 10);

	/** A mobile number no other test uses. */
	protected static String freshNumber() {
		// Keeps eight digits, so 12345671 gives "13912345671". Counts of 100000000 and above wrap
		// to 00000000.
		return String.format("139%08d", NUMBERS.incrementAndGet() % 100000000L);
	}

	/** A MAC address no other test uses. */
	protected static String freshMac() {
		long n = NUMBERS.incrementAndGet();
		// The low 32 bits as four octets, e.g. 12345671 = 0xBC6147 gives 02:5D:00:BC:61:47. A
		// first octet of 02 marks a locally administered unicast address.
		return String.format("02:5D:%02X:%02X:%02X:%02X", n >> 24 & 0xff, n >> 16 & 0xff, n >> 8 & 0xff, n & 0xff);
	}

	/** Gives this device's Wi-Fi a fresh MAC address (the client id of the message services). */
	protected static String onFreshDevice() {
		String mac = freshMac();
		WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		shadowOf(info).setMacAddress(mac);
		shadowOf(wm).setConnectionInfo(info);
		return mac;
	}

	/** Makes the call with a main-looper Handler and waits for the message it is sent. */
	protected static Message reply(Consumer<Handler> call) {
		final AtomicReference<Message> got = new AtomicReference<Message>();
		call.accept(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles the message after handleMessage returns, so a copy is kept.
				got.set(Message.obtain(msg));
			}
		});
		// The handler runs only while the main looper is idled, which waitUntil does.
		waitUntil("the handler's message", () -> got.get() != null);
		return got.get();
	}

	/** Makes the call with an AsynResponse and waits for what it is given. */
	protected static String answer(Consumer<AsynResponse<String>> call) {
		final AtomicReference<String> got = new AtomicReference<String>();
		call.accept(got::set);
		waitUntil("the answer", () -> got.get() != null);
		return got.get();
	}

	/** head.retflag of a raw WSMP reply */
	protected static String retflag(String reply) {
		return JSON.parseObject(reply).getJSONObject("head").getString("retflag");
	}
}
