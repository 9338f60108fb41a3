/*
 * Stand-in (stubs/): EasyPermissions' AppSettingsDialog (pub.devrel.easypermissions). Its positive
 * button opens this app's system settings page for result DEFAULT_SETTINGS_REQ_CODE, returned to
 * the Activity or Fragment that built it; the negative button only closes it.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

public class AppSettingsDialog {

	public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

	private final Builder b;

	private AppSettingsDialog(Builder builder) {
		b = builder;
	}

	public void show() {
		new AlertDialog.Builder(b.context).setTitle(b.title).setMessage(b.rationale)
				.setPositiveButton(b.positive, (dialog, which) -> {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
							Uri.fromParts("package", b.context.getPackageName(), null));
					if (b.host instanceof Fragment) {
						((Fragment) b.host).startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
					} else {
						((Activity) b.host).startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
					}
				})
				.setNegativeButton(b.negative, null).show();
	}

	public static class Builder {

		private final Object host;
		private final Context context;
		private String title, rationale, positive, negative;

		public Builder(Activity activity) {
			host = activity;
			context = activity;
		}

		public Builder(Fragment fragment) {
			host = fragment;
			context = fragment.getActivity();
		}

		public Builder setTitle(int resId) {
			title = context.getString(resId);
			return this;
		}

		public Builder setRationale(int resId) {
			rationale = context.getString(resId);
			return this;
		}

		public Builder setPositiveButton(int resId) {
			positive = context.getString(resId);
			return this;
		}

		public Builder setNegativeButton(int resId) {
			negative = context.getString(resId);
			return this;
		}

		/**
		 * Any title, rationale or button text left unset stays null in this stub, so the dialog
		 * shows no title, no message or no such button. The library's build fills in default texts
		 * instead.
		 */
		public AppSettingsDialog build() {
			return new AppSettingsDialog(this);
		}
	}
}
