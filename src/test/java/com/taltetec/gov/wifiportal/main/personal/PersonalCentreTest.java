/*
 * Robolectric tests that drive MainActivity's personal tab and the screens it opens, checking each
 * outcome on screen, in SpUtils storage and on the test backend reached through request(...) and
 * servers.backend. Most tests first call newUser() to sign in a fresh mobile, then either build
 * MainActivity through personalTab() or build the target activity directly. Screens started for a
 * result are run by hand: the captured intent builds the next activity, a click saves, and
 * receiveResult hands its result back to the caller. Asynchronous work such as loading images,
 * network replies and delayed closes is awaited with the inherited waitUntil, often with explicit
 * main looper idling.
 */
package com.taltetec.gov.wifiportal.main.personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taltetec.gov.wifiportal.AppTestBase;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.base.PhotosActivity;
import com.taltetec.gov.wifiportal.login.LoginActivity;
import com.taltetec.gov.wifiportal.main.MainActivity;
import com.taltetec.gov.wifiportal.main.personal.bean.PatrolResultBean;
import com.taltetec.gov.wifiportal.main.personal.bean.UserInfo;
import com.taltetec.gov.wifiportal.net.HttpCustomParam;
import com.taltetec.gov.wifiportal.utils.SpUtils;
import com.taltetec.gov.wifiportal.widget.GetImageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/** The personal tab and what it opens: user centre, head image, feedback, about, rating, logout. */
public class PersonalCentreTest extends AppTestBase {

	/**
	 * Static, so it is shared across all test instances in the run and is never reset; each
	 * newUser() call therefore gets a mobile no earlier call used.
	 */
	private static int users;
	/**
	 * Only personalTab() sets this, so tests that use main.get(), main.pause() or main.resume()
	 * must call personalTab() first; elsewhere it stays null.
	 */
	private ActivityController<MainActivity> main;

	/** Signs a new user in; returns the mobile. */
	private static String newUser() {
		// Pre-increment makes the first suffix 1, and %04d pads it to four digits, so the first
		// user is "13610100001" and the second "13610100002".
		String mobile = String.format("1361010%04d", ++users);
		signIn(mobile);
		return mobile;
	}

	/** MainActivity with its personal tab chosen; returns that tab's view. */
	private View personalTab() {
		// setup() takes the activity through create, start and resume and makes it visible, so the
		// tab buttons can take clicks.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.tv_personal).performClick();
		// The click commits the fragment change asynchronously; idling the main looper runs it,
		// and without this the PersonalFragment may not be in the list yet.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
			if (f instanceof PersonalFragment) {
				return f.getView();
			}
		}
		// Reached only when the click added no PersonalFragment to the support fragment manager.
		throw new AssertionError("no personal tab");
	}

	private static String text(Object root, int id) {
		// Takes an Activity, searching its whole decor view so ids in the title bar are found too,
		// or a View; any other object fails with ClassCastException.
		View v = root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root;
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Pops the oldest intent the activity started; if nothing was started this is null and the
		// next line fails with NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Builds the target from the captured intent, so its extras reach it as they would on a
		// device.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static int headRes(ImageView iv) {
		// Tests compare this only with known mipmap ids, so a drawable loaded from a file or URL
		// simply counts as different from the placeholder.
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	private static File picture(String name, int w, int h) throws Exception {
		File f = new File(app().getCacheDir(), name);
		// A new TYPE_INT_RGB image is all black; the format comes from the name's last three
		// characters, so "head.png" is written as png and "crop.jpg" as jpg.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), name.substring(name.length() - 3), f);
		return f;
	}

	/** Clicks a user-centre row, checks the edit screen gets the current value, edits, saves and hands back its result. */
	private static void modify(UserCenterActivity uc, int row, String current, Consumer<ModifyInfoActivity> edit) {
		uc.findViewById(row).performClick();
		// Takes the intent the row started for a result; it carries the "value" extra checked on
		// the next line and is what receiveResult later matches against.
		IntentForResult request = shadowOf(uc).getNextStartedActivityForResult();
		assertEquals(current, request.intent.getStringExtra("value"));
		ModifyInfoActivity m = Robolectric.buildActivity(ModifyInfoActivity.class, request.intent).setup().get();
		edit.accept(m);
		// tv_base_right is the title bar's save action; ModifyInfoActivity finishes only when the
		// entered value is accepted.
		m.findViewById(R.id.tv_base_right).performClick();
		assertTrue(m.isFinishing());
		// Delivers m's result code and intent to uc's onActivityResult, as the framework would
		// after m finishes.
		shadowOf(uc).receiveResult(request.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
	}

	@Test
	public void personalTabShowsStoredUser() throws Exception {
		newUser();
		// The values are chosen so that the tab's name, birthday and point can be checked with one
		// joined string below.
		UserInfo user = SpUtils.getInstance().getUserInfo().setNickname("小林").setSex("女");
		user.setBirthday("1990-05-06");
		user.setPoint("12");
		// The head is a local file path, so the tab must load it from disk rather than show the
		// placeholder.
		user.setIconUrl(picture("head.png", 64, 64).getPath());
		SpUtils.getInstance().setUserInfo(user);
		View tab = personalTab();
		assertEquals("小林 1990-05-06 12", text(tab, R.id.tv_name) + " " + text(tab, R.id.tv_birthday) + " " + text(tab, R.id.point_tv));
		// Sex "女" selects the female icon.
		assertEquals(R.mipmap.ic_female, headRes((ImageView) tab.findViewById(R.id.gender)));
		// The head loads asynchronously; the view starts on the ic_head placeholder, so the test
		// waits until its drawable comes from anywhere else.
		waitUntil("head shown", () -> headRes((ImageView) tab.findViewById(R.id.iv_face)) != R.mipmap.ic_head);
	}

	@Test
	public void personalTabShowsUserWithoutGenderAndFetchesAMissingOne() {
		String mobile = newUser();
		// Clears the sex so the tab goes through its no-gender case.
		SpUtils.getInstance().setUserInfo(SpUtils.getInstance().getUserInfo().setSex(null));
		View tab = personalTab();
		// A freshly signed-in user's point shows as "0".
		assertEquals("0", text(tab, R.id.point_tv));
		// Pausing, clearing the stored user and resuming makes the tab find no user on resume; it
		// then fetches one, which waitUntil detects once storage holds a user again.
		main.pause();
		SpUtils.getInstance().setUserInfo(null);
		main.resume();
		waitUntil("the fetched user", () -> SpUtils.getInstance().getUserInfo() != null);
		assertEquals(mobile, SpUtils.getInstance().getUserInfo().getMobile());
	}

	@Test
	public void patrolResultKeepsItsRecords() {
		String reply = "{\"result\":[{\"id\":\"7\",\"address\":\"人民路1号\"}]}";
		// Parses the reply into PatrolResultBean, writes it back to JSON and reads it generically,
		// so the check passes only if the bean kept the result array's id and address.
		JSONObject record = JSON.parseObject(JSON.toJSONString(JSON.parseObject(reply, PatrolResultBean.class))).getJSONArray("result").getJSONObject(0);
		assertEquals("7 人民路1号", record.getString("id") + " " + record.getString("address"));
	}

	@Test
	public void userCentreSavesNicknameGenderAndBirthday() {
		String mobile = newUser();
		View tab = personalTab();
		tab.findViewById(R.id.ll_usercenter).performClick();
		UserCenterActivity uc = next(main.get(), UserCenterActivity.class);
		// The expected current value is "" because a new user has no nickname yet.
		modify(uc, R.id.ll_nick_name, "", m -> ((EditText) m.findViewById(R.id.et_edit)).setText("阿明"));
		waitUntil("nickname shown", () -> text(uc, R.id.nick_name_tv).equals("阿明"));
		modify(uc, R.id.ll_gander, "", m -> m.findViewById(R.id.male).performClick());
		waitUntil("gender shown", () -> text(uc, R.id.gander_tv).equals("男"));
		// DatePicker months start at 0, so updateDate(1990, 4, 6) is 6 May and shows as
		// "1990-05-06".
		modify(uc, R.id.ll_birthday, "", m -> ((DatePicker) m.findViewById(R.id.dp_birthday)).updateDate(1990, 4, 6));
		waitUntil("birthday shown", () -> text(uc, R.id.birthday_tv).equals("1990-05-06"));
		// The latest toast comes from the third save.
		assertEquals(uc.getString(R.string.modify_info_success), ShadowToast.getTextOfLatestToast());

		// Reads the user back from the server, showing that each save was sent and not only shown.
		UserInfo onServer = (UserInfo) request(HttpCustomParam.getUserInfoParam(mobile)).getDataResult();
		assertEquals("阿明 男 1990-05-06", onServer.getNickname() + " " + onServer.getSex() + " " + onServer.getBirthday());
		UserInfo stored = SpUtils.getInstance().getUserInfo();
		assertEquals("阿明 男 1990-05-06", stored.getNickname() + " " + stored.getSex() + " " + stored.getBirthday());
		// Pause then resume makes the tab re-read the stored user, so the old tab view must now
		// show the new values.
		main.pause().resume();
		assertEquals("阿明 1990-05-06", text(tab, R.id.tv_name) + " " + text(tab, R.id.tv_birthday));
		assertEquals(R.mipmap.ic_male, headRes((ImageView) tab.findViewById(R.id.gender)));
	}

	@Test
	public void emptyNicknameOrBirthdayShowsHintAndSendsNothing() {
		newUser();
		// Built directly without MainActivity; main stays null in this test.
		UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		for (int row : new int[] { R.id.ll_nick_name, R.id.ll_birthday }) {
			uc.findViewById(row).performClick();
			ModifyInfoActivity m = Robolectric.buildActivity(ModifyInfoActivity.class,
					shadowOf(uc).getNextStartedActivityForResult().intent).setup().get();
			// Saves with the field still empty, since the row passed no earlier value.
			m.findViewById(R.id.tv_base_right).performClick();
			// Each row has its own hint: nickname rows expect modify_nickname_hint, birthday rows
			// modify_birthday_hint.
			assertEquals(m.getString(row == R.id.ll_nick_name ? R.string.modify_nickname_hint : R.string.modify_birthday_hint),
					ShadowToast.getTextOfLatestToast());
			// The screen stays open, so no result goes back to the user centre.
			assertFalse(m.isFinishing());
		}
	}

	@Test
	public void headImagePickedAndCroppedIsSentShownAndStored() throws Exception {
		String mobile = newUser();
		UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		uc.findViewById(R.id.ll_face).performClick();
		// Idling commits the GetImageFragment that the face row opened.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GetImageFragment.isShowning());
		// tv_select chooses from the album, which starts an ACTION_PICK for a result.
		uc.findViewById(R.id.tv_select).performClick();
		IntentForResult pick = shadowOf(uc).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Plays the gallery: it returns the Uri of a 400 by 300 picture.
		shadowOf(uc).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("album.png", 400, 300))));

		// Getting a picked image makes the activity start a crop request next.
		IntentForResult crop = shadowOf(uc).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(200, crop.intent.getIntExtra("outputX", 0));
		// The crop writes its result to the EXTRA_OUTPUT file; the test plays the crop app by
		// copying a 200 by 200 jpg there.
		File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(picture("crop.jpg", 200, 200).toPath(), cropped.toPath());
		// The result intent is null, so the activity has to read the cropped picture from that
		// output file.
		shadowOf(uc).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// Waits until the stored head path is the cropped file, which is how the upload's
		// completion is seen.
		waitUntil("head stored", () -> cropped.getPath().equals(SpUtils.getInstance().getUserInfo().getIconUrl()));
		assertFalse(GetImageFragment.isShowning());
		waitUntil("head shown", () -> headRes((ImageView) uc.findViewById(R.id.iv_face)) != R.mipmap.ic_head);

		UserInfo onServer = (UserInfo) request(HttpCustomParam.getUserInfoParam(mobile)).getDataResult();
		// Downloads the head from the URL the server now holds and compares it byte for byte with
		// the cropped file.
		try (InputStream uploaded = new URL(onServer.getIconUrl()).openStream()) {
			assertArrayEquals(Files.readAllBytes(cropped.toPath()), uploaded.readAllBytes());
		}
		uc.findViewById(R.id.iv_face).performClick();
		// With a single head photo the photo page titles itself "1/1".
		assertEquals("1/1", text(next(uc, PhotosActivity.class), R.id.tv_base_title));
	}

	@Test
	public void headImagePickerClosesOnCancelAndKeepsTheHeadWhenTheCropWritesNothing() throws Exception {
		newUser();
		UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		uc.findViewById(R.id.ll_face).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		uc.findViewById(R.id.tv_cancel).performClick();
		// One second of looper time lets the picker's dismissal finish before checking that no
		// fragment is left in decor_view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(uc.getSupportFragmentManager().findFragmentById(R.id.decor_view));

		// Records the head before the second attempt, so the check below can tell whether it
		// changed.
		String head = SpUtils.getInstance().getUserInfo().getIconUrl();
		uc.findViewById(R.id.ll_face).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		uc.findViewById(R.id.tv_select).performClick();
		IntentForResult pick = shadowOf(uc).getNextStartedActivityForResult();
		shadowOf(uc).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("saved.png", 400, 300))));
		IntentForResult crop = shadowOf(uc).getNextStartedActivityForResult();
		// The crop app hands back OK without writing the picture: the head stays as it was.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		shadowOf(uc).receiveResult(crop.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(head, SpUtils.getInstance().getUserInfo().getIconUrl());
	}

	@Test
	public void feedbackIsSentThenScreenCloses() throws Exception {
		newUser();
		personalTab().findViewById(R.id.ll_feedback).performClick();
		FeedbackActivity fb = next(main.get(), FeedbackActivity.class);
		// Counts the stored feedback first, so index before is the entry this click adds.
		int before = servers.backend.feedback().size();
		((EditText) fb.findViewById(R.id.feedback_tv)).setText("网速很慢");
		((EditText) fb.findViewById(R.id.contact_tv)).setText("lin@example.com");
		fb.findViewById(R.id.tv_base_right).performClick();
		// Each poll runs 200 ms of main looper time, so a delayed finish posted after the reply
		// gets to run.
		waitUntil("screen closed", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return fb.isFinishing();
		});
		assertEquals(fb.getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());
		JSONObject got = servers.backend.feedback().getJSONObject(before);
		assertEquals("网速很慢 lin@example.com", got.getString("content") + " " + got.getString("email"));
	}

	@Test
	public void emptyContentEmptyOrBadEmailShowTipsAndSendNothing() throws Exception {
		newUser();
		FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		int before = servers.backend.feedback().size();
		// Each row holds content, email and the expected tip; the third row checks that
		// "lin@example" is rejected as an email.
		String[][] cases = { { "", "lin@example.com", fb.getString(R.string.detail_desc_tips) },
				{ "网速很慢", "", fb.getString(R.string.detail_email_tips) },
				{ "网速很慢", "lin@example", fb.getString(R.string.email_error_tips) } };
		for (String[] c : cases) {
			((EditText) fb.findViewById(R.id.feedback_tv)).setText(c[0]);
			((EditText) fb.findViewById(R.id.contact_tv)).setText(c[1]);
			fb.findViewById(R.id.tv_base_right).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// Two seconds of looper time give any delayed close a chance to run before checking that
		// the screen stayed open and the backend count did not change.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(fb.isFinishing());
		assertEquals(before, servers.backend.feedback().size());
	}

	@Test
	public void aboutShowsItsPage() {
		newUser();
		personalTab().findViewById(R.id.ll_aboutus).performClick();
		AboutUsActivity about = next(main.get(), AboutUsActivity.class);
		assertEquals(about.getString(R.string.profile_title_display), text(about, R.id.tv_base_title));
		assertEquals("版本 1.0.6", text(about, R.id.tv_version_name));
	}

	@Test
	public void rateOpensMarketOrTellsThereIsNone() {
		newUser();
		View tab = personalTab();
		// With checkActivities on, starting an activity that nothing resolves throws, so the first
		// click finds no market and shows market_errors.
		shadowOf(app()).checkActivities(true);
		tab.findViewById(R.id.ll_marking).performClick();
		assertEquals(app().getString(R.string.market_errors), ShadowToast.getTextOfLatestToast());

		Uri market = Uri.parse("market://details?id=" + app().getPackageName());
		// Registers an activity that resolves the market ACTION_VIEW intent, so the second click
		// can start it.
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store";
		store.activityInfo.name = "store.Details";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), store);
		tab.findViewById(R.id.ll_marking).performClick();
		// The started intent's data is this package's market details Uri.
		assertEquals(market, shadowOf(main.get()).getNextStartedActivity().getData());
	}

	@Test
	public void logoutAfterConfirmEndsSessionAndOpensLogin() {
		String mobile = newUser();
		// Keeps the token so that, after logout, the old session can be checked on the server.
		String token = SpUtils.getInstance().getToken();
		personalTab().findViewById(R.id.ll_logout).performClick();
		Dialog confirm = null;
		// Keeps the showing dialog whose content is login_out_tips; if none matches, confirm stays
		// null and the click below fails.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && app().getString(R.string.login_out_tips).equals(text(d.getWindow().getDecorView(), R.id.tv_content))) {
				confirm = d;
			}
		}
		confirm.findViewById(R.id.tv_confirm).performClick();
		waitUntil("main closed", () -> main.get().isFinishing());
		// Logout clears the stored token to "".
		assertEquals("", SpUtils.getInstance().getToken());
		Intent started;
		// Skips any other started activities until LoginActivity; if it was never started, this
		// runs out into a null intent and fails.
		do {
			started = shadowOf(main.get()).getNextStartedActivity();
		} while (!LoginActivity.class.getName().equals(started.getComponent().getClassName()));
		// The old token is put back before the request; the 401 shows the server no longer accepts
		// that session.
		SpUtils.getInstance().setToken(token);
		assertEquals(401, request(HttpCustomParam.getUserInfoParam(mobile)).getCode());
	}
}
