/*
 * Opens news detail pages from the first category's list and checks what they show and send:
 * title, source, time, comment count, HTML content with an image, and the comment list. It also
 * posts a comment with the Enter key, praises a comment, and expects an empty list when the back
 * end has no comments. Each test signs in a different number through startNews. open() taps a row
 * of category 1 and builds NewsDetailActivity from the Intent that tap started. Back end data a
 * test removes is put back in finally.
 */
package com.taltetec.gov.wifiportal.main.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewsDetailActivityTest extends NewsTestBase {

	/** Taps that row of the first category (政务要闻) and opens the activity it starts. */
	private NewsDetailActivity open(MainActivity main, int row) {
		firstPage(main, "1").getChildAt(row).performClick();
		// The started Intent must name NewsDetailActivity before it is used to build that
		// activity.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(NewsDetailActivity.class, next).setup().get();
	}

	/** The comment list once its rows are in. */
	private static RecyclerView comments(NewsDetailActivity detail) {
		RecyclerView list = detail.findViewById(R.id.swipe_target);
		// until idles the main looper between tries, so the rows are laid out when the check
		// passes.
		until("the comment rows", () -> list.getChildCount() > 0);
		return list;
	}

	@Test
	public void detailShowsNewsAndComments() {
		MainActivity main = startNews("13709000003");
		NewsDetailActivity detail = open(main, 0);
		assertEquals("全市政务WiFi覆盖再扩大", text(detail.getWindow().getDecorView(), R.id.tv_name));
		assertEquals("市政务服务中心", text(detail.getWindow().getDecorView(), R.id.tv_source));
		assertEquals("2024-05-20 09:30", text(detail.getWindow().getDecorView(), R.id.tv_time));
		// The count of 2 matches the two comment rows checked below.
		assertEquals("2", text(detail.getWindow().getDecorView(), R.id.tv_comment_num));
		TextView content = detail.findViewById(R.id.tv_content);
		assertTrue(content.getText().toString().contains("本月起，全市新增120个政务WiFi热点。"));
		// The content is a Spanned whose first ImageSpan must load from the local server's
		// news1.png. Its drawable's bounds stay empty until the picture arrives.
		ImageSpan image = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class)[0];
		assertTrue(image.getSource().endsWith("/files/news1.png"));
		until("the content image", () -> !image.getDrawable().getBounds().isEmpty());
		RecyclerView list = comments(detail);
		assertEquals(2, list.getChildCount());
		assertEquals("李女士", text(list.getChildAt(0), R.id.tv_name));
		assertEquals("希望公园也能覆盖。", text(list.getChildAt(0), R.id.tv_content));
		assertEquals("地铁站也能连上了，很方便。", text(list.getChildAt(1), R.id.tv_content));

		// The third row's detail must show 未知来源 as its source.
		assertEquals("未知来源", text(open(main, 2).getWindow().getDecorView(), R.id.tv_source));
	}

	@Test
	public void enterPostsCommentAndBlankSendsNothing() {
		String mobile = "13709000004";
		NewsDetailActivity detail = open(startNews(mobile), 1);
		comments(detail);
		EditText box = detail.findViewById(R.id.comment_edt);
		// Whitespace only counts as no comment.
		box.setText("  ");
		// The latest dialog is remembered so an unchanged one shows that no request was started.
		Dialog last = ShadowDialog.getLatestDialog();
		enter(box);
		assertTrue(ShadowToast.showedToast("请输入评论信息！"));
		assertSame("no request started (it would show the progress dialog)", last, ShadowDialog.getLatestDialog());

		box.setText("窗口办事很快");
		enter(box);
		RecyclerView list = detail.findViewById(R.id.swipe_target);
		// The new comment appears as the first row, under the commenter's mobile number.
		until("the new comment", () -> text(list.getChildAt(0), R.id.tv_content).equals("窗口办事很快"));
		assertEquals(mobile, text(list.getChildAt(0), R.id.tv_name));
		assertTrue(ShadowToast.showedToast(detail.getString(R.string.comment_success)));
		// The input box is cleared after a successful post.
		assertEquals("", box.getText().toString());
	}

	@Test
	public void praiseRaisesCount() {
		NewsDetailActivity detail = open(startNews("13709000005"), 0);
		RecyclerView list = comments(detail);
		// The count is read before the tap so the expected value is this number plus one.
		int before = Integer.parseInt(text(list.getChildAt(0), R.id.tv_praise_num));
		list.getChildAt(0).findViewById(R.id.iv_praise_num).performClick();
		until("the higher count", () -> text(list.getChildAt(0), R.id.tv_praise_num).equals(String.valueOf(before + 1)));
	}

	@Test
	public void failedCommentListLeavesTheListEmpty() {
		MainActivity main = startNews("13709000007");
		// Page 1 is loaded before comments are removed, so only the detail's comment request meets
		// the missing data.
		firstPage(main, "1");
		Object comments = servers.backend.data().remove("comments");
		try {
			NewsDetailActivity detail = open(main, 0);
			// The progress dialog closing marks the reply as handled.
			until("the reply", () -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(0, ((RecyclerView) detail.findViewById(R.id.swipe_target)).getAdapter().getItemCount());
		} finally {
			servers.backend.data().put("comments", comments);
		}
	}

	/**
	 * Enter is sent as a down and up pair, as a real key press would be.
	 */
	private static void enter(EditText box) {
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}
}
