/*
 * Checks that the Wi-Fi connection guide cycles its three step buttons and pictures, wrapping back
 * to step one. It also checks that the connect button opens the system Wi-Fi picker and that the
 * back button only finishes the screen.
 */
package com.taltetec.gov.wifiportal.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.RadioButton;

import com.taltetec.gov.wifiportal.AppTestBase;
import com.taltetec.gov.wifiportal.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ConnectWifiGuideTest extends AppTestBase {

	@Test
	public void stepsCycleAndButtonsOpenWifiSettingsOrGoBack() {
		ActivityController<ConnectWifiGuide> controller = Robolectric.buildActivity(ConnectWifiGuide.class).setup();
		ConnectWifiGuide guide = controller.get();
		// The fourth entry repeats step one to show that the cycle wraps around after step three.
		int[] steps = { R.id.rb_step1, R.id.rb_step2, R.id.rb_step3, R.id.rb_step1 };
		int[] images = { R.mipmap.bg_wifi_connect_step_1, R.mipmap.bg_wifi_connect_step_2, R.mipmap.bg_wifi_connect_step_3,
				R.mipmap.bg_wifi_connect_step_1 };
		for (int i = 0; i < steps.length; i++) {
			int step = steps[i], image = images[i];
			// each step shows for 2 s (a java.util.Timer, so real time)
			waitUntil("step " + i, () -> ((RadioButton) guide.findViewById(step)).isChecked()
					&& shadowOf(((ImageView) guide.findViewById(R.id.iv_connect_step)).getDrawable()).getCreatedFromResId() == image);
		}

		guide.findViewById(R.id.btn_goto_connect).performClick();
		// One tap both starts the PICK_WIFI_NETWORK action and finishes the guide.
		assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(guide).getNextStartedActivity().getAction());
		assertTrue(guide.isFinishing());
		controller.destroy();

		// A second guide is built because the first is finishing and already destroyed.
		controller = Robolectric.buildActivity(ConnectWifiGuide.class).setup();
		controller.get().findViewById(R.id.iv_back).performClick();
		assertTrue(controller.get().isFinishing());
		controller.destroy();
	}
}
