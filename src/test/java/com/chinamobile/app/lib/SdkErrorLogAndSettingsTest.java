/*
 * Checks the SDK's error log and its stored settings. First, a logon that fails because the WSMP
 * address cannot be reached is kept by SettingUtility, then uploaded to servers.wsmp and dropped
 * once WifiInterface points back at the working server. Second, an error recorded while an upload
 * pass is in flight still reaches the server. Third, settings round-trip through their setters and
 * getters, and releaseUnUsedResource removes the GPS request and stops the three services. The two
 * error tests save the WSMP URL and VNO code first and restore them with initEnv.
 */
package com.chinamobile.app.lib;

import static com.chinamobile.app.lib.PortalProbeAndLogonTest.account;
import static com.chinamobile.app.lib.PortalProbeAndLogonTest.stopped;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chinamobile.app.lib.bl.WifiInterface;
import com.chinamobile.app.lib.common.util.SettingUtility;
import com.chinamobile.app.lib.log.ErrorHelper;
import com.chinamobile.app.lib.service.CheckOnlineService;
import com.chinamobile.app.lib.service.RecieveMsgService;
import com.chinamobile.app.lib.service.WsmpHeartbeatService;
import com.taltetec.gov.wifiportal.Constants;

import org.junit.Test;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import standin.Gateway;

/** The error log upload, the stored settings and releaseUnUsedResource. */
public class SdkErrorLogAndSettingsTest extends SdkTestBase {

	/**
	 * Scans every error body the WSMP server has received and returns the first whose custCode
	 * equals the user, or null while none has arrived; waitUntil polls it until it is non-null.
	 */
	private static JSONObject uploaded(String user) {
		for (String e : servers.wsmp.errors()) {
			JSONObject o = JSON.parseObject(e);
			if (user.equals(o.getString("custCode"))) {
				return o;
			}
		}
		return null;
	}

	@Test
	public void failedRequestIsRecordedUploadedAndRemoved() throws Exception {
		String user = account("112233");
		onWifi(Constants.WIFI_SSID);
		Gateway.reset();
		WifiInterface.checkEnv(0);
		String wsmp = WifiInterface.getWsmpUrl(), vno = WifiInterface.getVnocode();
		// Binds a free port and closes it at once, so the URL names a port where nothing listens
		// and the logon's connection is refused.
		ServerSocket closed = new ServerSocket(0);
		String down = "http://" + closed.getInetAddress().getHostAddress() + ":" + closed.getLocalPort() + "/wsmp/";
		closed.close();

		// the WSMP server cannot be reached: the logon fails and the error is kept
		WifiInterface.initEnv(down, Constants.WIFI_SSID, vno);
		// For the refused connection the handler's what must be 999, and the stored error list,
		// which is JSON array text, must then contain the user.
		assertEquals(999, reply(h -> WifiInterface.doLogon(h, user, "112233", 0, 0, "", 0)).what);
		assertTrue(SettingUtility.getErrors().contains(user));

		// once the server is back, the kept error reaches it and is dropped
		WifiInterface.initEnv(wsmp, Constants.WIFI_SSID, vno);
		// Restoring the working address lets the kept error be sent; the record found must carry
		// result code 802, op type 1 and the access point MAC from apParamsMap.
		waitUntil("the error upload", () -> uploaded(user) != null);
		JSONObject err = uploaded(user);
		assertEquals("802", err.getString("resultCode"));
		assertEquals("1", err.getString("opType"));
		assertEquals(WifiInterface.apParamsMap().get("apmac"), err.getString("wlanapmac"));
		// The test ends only when the stored list has become an empty JSON array, proving the
		// uploaded entry was removed.
		waitUntil("the error removed", () -> JSON.parseArray(SettingUtility.getErrors()).isEmpty());
	}

	@Test
	public void errorRecordedDuringAnUploadPassIsKept() throws Exception {
		String first = freshNumber(), second = freshNumber();
		String wsmp = WifiInterface.getWsmpUrl(), vno = WifiInterface.getVnocode();
		// The socket accepts but never answers, so the upload pass blocks on the first record; the
		// 15 s timeout makes accept throw instead of hanging if no pass connects.
		try (ServerSocket silent = new ServerSocket(0)) {
			silent.setSoTimeout(15000);
			WifiInterface.initEnv("http://127.0.0.1:" + silent.getLocalPort() + "/wsmp/", Constants.WIFI_SSID, vno);
			ErrorHelper.addPlatBackErrorCode(1, "802", "first", first);
			// the upload pass is sending the first record when the second is recorded
			try (Socket pass = silent.accept()) {
				ErrorHelper.addPlatBackErrorCode(1, "802", "second", second);
			}
		}
		WifiInterface.initEnv(wsmp, Constants.WIFI_SSID, vno);
		// Both must reach the working server, so the second record must not be lost by the pass
		// that was under way when it was added.
		waitUntil("both errors uploaded", () -> uploaded(first) != null && uploaded(second) != null);
	}

	@Test
	public void storedSettingsAndRelease() {
		WifiInterface.setUserInfo("{\"userName\":\"13900000000\"}");
		WifiInterface.setAppid("app-7");
		WifiInterface.setModulus("c0ffee");
		WifiInterface.setExponent("010001");
		WifiInterface.setPhoneUUID("uuid-42");
		assertEquals("{\"userName\":\"13900000000\"}", SettingUtility.getUserInfo());
		assertEquals("app-7", WifiInterface.getAppid());
		assertEquals("c0ffee", WifiInterface.getModulus());
		assertEquals("010001", WifiInterface.getExponent());
		assertEquals("uuid-42", WifiInterface.getPhoneUUID());

		// getGisLoc must register a GPS update request on the shadow LocationManager, and
		// releaseUnUsedResource must remove it again.
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		WifiInterface.getGisLoc();
		assertFalse(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		WifiInterface.releaseUnUsedResource();
		assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		// stopped() comes from PortalProbeAndLogonTest; all three service class names must be
		// among the stopped services it reports.
		assertTrue(stopped().containsAll(Arrays.asList(WsmpHeartbeatService.class.getName(),
				CheckOnlineService.class.getName(), RecieveMsgService.class.getName())));
	}
}
