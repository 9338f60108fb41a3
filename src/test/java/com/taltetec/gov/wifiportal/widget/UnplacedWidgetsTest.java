/*
 * Robolectric tests for widgets checked on their own: SlideBarView's mapping from touch position
 * to entry, whether its entries come from XML attributes or from code, CustomEnvironmentView's
 * progress animation and drawing, PhotosActivity's delete path, and MyToast's layout. place()
 * gives a view a real size by making it an activity's content and idling the looper, since row hit
 * testing and drawing depend on the measured size.
 */
package com.taltetec.gov.wifiportal.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetec.gov.wifiportal.AppTestBase;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.base.PhotosActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnplacedWidgetsTest extends AppTestBase {

	/** Places the view in an activity's content at that size and lets it lay out. */
	private static <V extends View> V place(V view, int width, int height) {
		// A plain Activity serves only as a host for the view.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(view, new FrameLayout.LayoutParams(width, height));
		// Idling runs the layout pass, so the view has its size before any touch or draw.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	@Test
	public void slideBarReportsTheTouchedEntryOfItsAttributes() {
		SlideBarView bar = new SlideBarView(app(), Robolectric.buildAttributeSet()
				.addAttribute(R.attr.sbTextArray, "@android:array/emailAddressTypes").build());
		assertEquals(4, bar.textArray.length);
		List<CharSequence> reported = new ArrayList<>();
		bar.setOnTouchingTextChangedListener(reported::add);
		// Four entries over 400 px make each row 100 px tall.
		place(bar, 40, 400);
		// y = 150 lies in the second 100 px row, so index 1 is reported.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 150, 0));
		assertEquals(1, reported.size());
		assertEquals(bar.textArray[1], reported.get(0));
	}

	@Test
	public void slideBarRowsFollowEntriesSetInCode() {
		SlideBarView bar = new SlideBarView(app());
		bar.setTextArray(new CharSequence[] { "A", "B", "C", "D" });
		List<CharSequence> reported = new ArrayList<>();
		bar.setOnTouchingTextChangedListener(reported::add);
		place(bar, 40, 400);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 150, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 150, 0));
		// With two entries the same 400 px gives rows 200 px tall, so y = 250 falls in the second
		// row, "Y".
		bar.setTextArray(new CharSequence[] { "X", "Y" });
		bar.getViewTreeObserver().dispatchOnPreDraw(); // the next frame
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 250, 0));
		assertEquals(List.of("B", "Y"), reported);
	}

	@Test
	public void environmentGaugeDrawsAndAnimatesProgress() {
		List<Integer> frames = new ArrayList<>();
		// The subclass records the progress at each invalidate, that is, at each animation frame.
		CustomEnvironmentView gauge = place(new CustomEnvironmentView(app()) {
			@Override
			public void invalidate() {
				frames.add(getProgress());
				super.invalidate();
			}
		}, 300, 300);
		// Drops the frames recorded during the first layout, so only the animation to 30 is
		// checked.
		frames.clear();
		gauge.setProgress(30);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(30, gauge.getProgress());
		// More than five frames, starting below 10 and ending at 30, show the value animated up
		// rather than jumping.
		assertTrue(frames.toString(), frames.size() > 5 && frames.get(0) < 10 && frames.get(frames.size() - 1) == 30);
		Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
		gauge.draw(canvas);
		// Drawing makes three arc calls and two circle calls on the canvas.
		assertEquals(3, shadowOf(canvas).getArcPaintHistoryCount());
		assertEquals(2, shadowOf(canvas).getCirclePaintHistoryCount());
	}

	@Test
	public void deletingTheLastPhotoClosesThePageWithItsResult() {
		// One photo, with deletion allowed, so deleting it empties the list.
		Intent intent = new Intent(app(), PhotosActivity.class).putExtra(PhotosActivity.KEY_ALLOW_DELETE, true)
				.putStringArrayListExtra(PhotosActivity.KEY_PHOTOS, new ArrayList<>(Collections.singletonList("a.png")));
		PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, intent).setup().get();
		photos.findViewById(R.id.ib_base_right).performClick();
		photos.findViewById(R.id.tv_delete).performClick();
		assertTrue(photos.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
		// The result carries the now empty photo list back to the caller.
		assertEquals(0, shadowOf(photos).getResultIntent().getStringArrayListExtra(PhotosActivity.KEY_PHOTOS).size());
	}

	@Test
	public void myToastShowsItsTextAndIcon() {
		// MyToast shows a custom view with the text in tv_des and the icon in iv_icon.
		MyToast.makeText(app(), "已上报", R.mipmap.ic_male, Toast.LENGTH_SHORT).show();
		View v = ShadowToast.getLatestToast().getView();
		assertEquals("已上报", ((TextView) v.findViewById(R.id.tv_des)).getText().toString());
		assertEquals(R.mipmap.ic_male, shadowOf(((ImageView) v.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId());
	}
}
