/*
 * Robolectric tests of WifiInterface account and query calls against the Accounts table. They
 * cover register, password change and reset, app-level register and logon, customer, time and flow
 * queries, and counting users at an AP. Asynchronous calls go through reply and are judged by
 * Message.what: 0 for success, 1 for refusal, with obj carrying JSON text. One test calls
 * WsmpAdmin.DownDisHandler directly against a port that never answers.
 */
package com.chinamobile.app.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.chinamobile.app.lib.bl.WifiInterface;
import com.chinamobile.app.lib.bl.WsmpAdmin;
import com.chinamobile.app.lib.common.data.UserInfo;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.Accounts;

public class SdkAccountAndQueryTest extends SdkTestBase {

	@Test
	public void registerGivesAPasswordThatModPassAndResetPassChange() {
		String user = freshNumber();
		Message reg = reply(h -> WifiInterface.doRegister(h, user, 0));
		assertEquals(0, reg.what);
		// The reply's JSON carries the server-made password under pwd, which Accounts must accept
		// for this user.
		String pwd = JSON.parseObject((String) reg.obj).getString("pwd");
		assertTrue(Accounts.check(user, pwd));

		assertEquals(0, reply(h -> WifiInterface.doModPass(h, user, pwd, "246810", 0)).what);
		assertTrue(Accounts.check(user, "246810"));

		// Reset replaces the password, so the one set by doModPass no longer matches.
		assertEquals(0, reply(h -> WifiInterface.doResetPass(h, user, "1234", 0)).what);
		assertFalse(Accounts.check(user, "246810"));
	}

	@Test
	public void refusedAccountRequestsGiveTheServersRetflag() {
		String user = freshNumber();
		Accounts.put(user, "135790");
		// Registering a number that already exists is refused: what is 1 and pwd is empty.
		Message again = reply(h -> WifiInterface.doRegister(h, user, 0));
		assertEquals(1, again.what);
		assertEquals("", JSON.parseObject((String) again.obj).getString("pwd"));
		// A wrong old password is refused and leaves the stored password unchanged.
		assertEquals(1, reply(h -> WifiInterface.doModPass(h, user, "wrong", "246810", 0)).what);
		assertTrue(Accounts.check(user, "135790"));
	}

	@Test
	public void appRegisterThenAppLogon() {
		String user = freshNumber();
		assertTrue(WifiInterface.appRegister(user, user, "pw" + user, 0));
		// A second register of the same user fails whatever the password.
		assertFalse(WifiInterface.appRegister(user, user, "other", 0));
		assertTrue(WifiInterface.appLogon(user, user, "pw" + user, 0));
		assertFalse(WifiInterface.appLogon(user, user, "wrong", 0));
	}

	@Test
	public void queriesAnswerWithTheRawReplyForAKnownAccount() {
		String user = freshNumber();
		assertTrue(WifiInterface.appRegister(user, user, "135790", 0));
		Message info = reply(h -> WifiInterface.qryCustInfo(h, user, 0));
		Message time = reply(h -> WifiInterface.qryTimeout(h, user, 0));
		Message flow = reply(h -> WifiInterface.qryFlow(h, user, 0));
		for (Message m : new Message[] { info, time, flow }) {
			assertEquals(0, m.what);
			// obj is a prefix ending in the first "} ", followed by the raw reply; the text after
			// those two characters is parsed to read body.custCode.
			String raw = ((String) m.obj).substring(((String) m.obj).indexOf("} ") + 2);
			assertEquals(user, JSON.parseObject(raw).getJSONObject("body").getString("custCode"));
		}
		// A number that was never registered gives what 1.
		assertEquals(1, reply(h -> WifiInterface.qryTimeout(h, freshNumber(), 0)).what);
	}

	@Test
	public void downDistributeGivesUpOnAServerThatNeverAnswers() throws Exception {
		try (ServerSocket silent = new ServerSocket(0)) {
			// Runs on another thread and waits at most 10 s, so a hang fails the test instead of
			// blocking it; with the 1000 passed as shown, the call must return an empty string.
			CompletableFuture<String> vnocode = CompletableFuture.supplyAsync(
					() -> WsmpAdmin.DownDisHandler("http://127.0.0.1:" + silent.getLocalPort() + "/wsmp/", "{}", 1000));
			assertEquals("", vnocode.get(10, TimeUnit.SECONDS));
		}
	}

	@Test
	public void usersLoggedOnAtAnApAreCountedAndListed() {
		String ap = freshMac(), a = freshNumber(), b = freshNumber();
		try {
			// an AC portal (wlanacname given): the logon needs no gateway call
			WifiInterface.apParamsMap().put("apmac", ap);
			WifiInterface.apParamsMap().put("wlanacname", "ac-" + ap);
			for (String user : new String[] { a, b }) {
				assertTrue(WifiInterface.appRegister(user, user, "pw" + user, 0));
				assertEquals(0, reply(h -> WifiInterface.doLogon(h, user, "pw" + user, 0, 0, null, 0)).what);
			}
			// Both logons at this AP give the count "2" as a string, while a MAC nobody used gives
			// "0".
			assertEquals("2", WifiInterface.countOnlineUser(ap, "gov"));
			Set<String> listed = new HashSet<String>();
			for (UserInfo u : WifiInterface.selectUserByAP(ap, "gov")) {
				listed.add(u.custCode);
			}
			assertEquals(new HashSet<String>(Arrays.asList(a, b)), listed);
			assertEquals("0", WifiInterface.countOnlineUser(freshMac(), "gov"));
		} finally {
			// WifiInterface keeps this map between calls, so it is cleared in finally to stop this
			// AP's values leaking into later tests.
			WifiInterface.apParamsMap().clear();
		}
	}
}
