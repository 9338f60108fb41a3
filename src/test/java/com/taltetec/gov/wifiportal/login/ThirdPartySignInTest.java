/*
 * Drives third-party sign-in end to end under Robolectric. A tap on a platform button in
 * LoginActivity either shows a not-installed toast or, when UMShareAPI has a test profile for that
 * platform, starts LoginByThridPlantformActivity and records the platform name in SpUtils. The
 * Weibo test then types the SMS code that requestCode fetches, taps log in, and checks that
 * MainActivity starts while both login screens finish. It also checks that the profile's screen
 * name and gender reach both the stored UserInfo and the back end. The @After hook clears both
 * test profiles.
 */
package com.taltetec.gov.wifiportal.login;

import static com.taltetec.gov.wifiportal.login.LoginTest.click;
import static com.taltetec.gov.wifiportal.login.LoginTest.requestCode;
import static com.taltetec.gov.wifiportal.login.LoginTest.type;
import static com.taltetec.gov.wifiportal.login.LoginTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.taltetec.gov.wifiportal.AppTestBase;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.main.MainActivity;
import com.taltetec.gov.wifiportal.main.personal.bean.UserInfo;
import com.taltetec.gov.wifiportal.net.HttpCustomParam;
import com.taltetec.gov.wifiportal.utils.SpUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Sign-in through a platform (Umeng), then the mobile number and SMS code. */
public class ThirdPartySignInTest extends AppTestBase {

	/**
	 * Resets the QQ and Sina test profiles after each test, so a profile set in one test cannot
	 * let a later tap on that platform's button go through.
	 */
	@After
	public void clearProfile() {
		UMShareAPI.setTestProfile(SHARE_MEDIA.SINA, null);
		UMShareAPI.setTestProfile(SHARE_MEDIA.QQ, null);
	}

	@Test
	public void qqGoesOnToTheVerifyScreenOnceItsAppIsInstalled() {
		// A package with QQ's package name goes into the shadow package manager so the QQ button
		// gets past its not-installed check, unlike the QQ tap in the Weibo test. An empty profile
		// map is then enough to reach the verify screen.
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(app().getPackageManager()).installPackage(qq);
		UMShareAPI.setTestProfile(SHARE_MEDIA.QQ, new HashMap<String, String>());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.ib_qq);
		waitForStart(login, LoginByThridPlantformActivity.class);
		// The platform is stored under its SHARE_MEDIA name, here QQ.
		assertEquals("QQ", SpUtils.getInstance().getCurrentLoginPlantform());
	}

	@Test
	public void weiboProfileGoesIntoTheUserAndMainReplacesTheLoginScreens() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// No QQ or WeChat package is installed and no profile is set, so both buttons stop at
		// their toasts and start no activity.
		click(login, R.id.ib_qq);
		assertEquals(app().getString(R.string.qq_not_install_tips), ShadowToast.getTextOfLatestToast());
		click(login, R.id.ib_wx);
		assertEquals(app().getString(R.string.wx_not_install_tips), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		// The Sina button needs no installed package here, only a profile. Its screen_name and
		// gender values are the ones checked later as nickname and sex.
		Map<String, String> profile = new HashMap<String, String>();
		profile.put("screen_name", "微博用户甲");
		profile.put("gender", "女");
		UMShareAPI.setTestProfile(SHARE_MEDIA.SINA, profile);
		click(login, R.id.ib_wb);
		Intent verify = waitForStart(login, LoginByThridPlantformActivity.class);
		assertEquals("SINA", SpUtils.getInstance().getCurrentLoginPlantform());

		LoginByThridPlantformActivity thrid = Robolectric.buildActivity(LoginByThridPlantformActivity.class, verify)
				.setup().get();
		// requestCode asks for an SMS code for this number and returns it, and the code goes into
		// the code field before log in is tapped.
		type(thrid, R.id.cet_ver_code, requestCode(thrid, "13970070104"));
		click(thrid, R.id.tv_login);
		Intent main = waitForStart(thrid, MainActivity.class);
		MainActivity mainScreen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// Idling the main looper runs the queued work, so both login screens report finishing
		// while the new main screen does not.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(thrid.isFinishing());
		assertTrue(login.isFinishing());
		assertFalse(mainScreen.isFinishing());

		UserInfo stored = SpUtils.getInstance().getUserInfo();
		assertEquals("13970070104", stored.getWifiUserName());
		assertEquals("微博用户甲", stored.getNickname());
		// Reading the user back from the back end shows that the profile fields were sent there,
		// not only saved locally.
		UserInfo atServer = (UserInfo) request(HttpCustomParam.getUserInfoParam("13970070104")).getDataResult();
		assertEquals("微博用户甲", atServer.getNickname());
		assertEquals("女", atServer.getSex());
	}
}
