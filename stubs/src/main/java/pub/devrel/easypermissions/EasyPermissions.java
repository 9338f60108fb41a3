/*
 * Stand-in (stubs/): EasyPermissions (pub.devrel.easypermissions) on the support library. Checks
 * and asks runtime permissions (showing the rationale first when the system advises it) and hands
 * the answers to PermissionCallbacks and to @AfterPermissionGranted methods.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EasyPermissions {

	public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {

		void onPermissionsGranted(int requestCode, List<String> perms);

		void onPermissionsDenied(int requestCode, List<String> perms);
	}

	public static boolean hasPermissions(Context context, String... perms) {
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
		request(activity, activity, rationale, requestCode, perms);
	}

	public static void requestPermissions(Fragment fragment, String rationale, int requestCode, String... perms) {
		request(fragment, fragment.getActivity(), rationale, requestCode, perms);
	}

	/**
	 * Sorts the answers into granted and denied, reports them to each receiver that is a
	 * PermissionCallbacks, and when all were granted runs the receivers' @AfterPermissionGranted
	 * (requestCode) methods.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
			Object... receivers) {
		List<String> granted = new ArrayList<String>();
		List<String> denied = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			(grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
		}
		for (Object receiver : receivers) {
			if (receiver instanceof PermissionCallbacks) {
				if (!granted.isEmpty()) {
					((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
				}
				if (!denied.isEmpty()) {
					((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
				}
			}
			if (!granted.isEmpty() && denied.isEmpty()) {
				runAnnotatedMethods(receiver, requestCode);
			}
		}
	}

	/** True when one of the denied perms was denied with "don't ask again". */
	public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> perms) {
		return permanentlyDenied(activity, perms);
	}

	public static boolean somePermissionPermanentlyDenied(Fragment fragment, List<String> perms) {
		return permanentlyDenied(fragment, perms);
	}

	private static boolean permanentlyDenied(Object host, List<String> perms) {
		for (String perm : perms) {
			if (!showRationale(host, perm)) {
				return true;
			}
		}
		return false;
	}

	private static boolean showRationale(Object host, String perm) {
		return host instanceof Fragment ? ((Fragment) host).shouldShowRequestPermissionRationale(perm)
				: ActivityCompat.shouldShowRequestPermissionRationale((Activity) host, perm);
	}

	/**
	 * Permissions that are already held still go through the rationale check and a system request
	 * in this stub. The library instead sees that they are held and reports them as granted to the
	 * receivers without asking.
	 */
	private static void request(final Object host, Activity activity, String rationale, final int requestCode,
			final String[] perms) {
		boolean explain = false;
		for (String perm : perms) {
			explain |= showRationale(host, perm);
		}
		if (!explain) {
			ask(host, requestCode, perms);
			return;
		}
		new AlertDialog.Builder(activity).setMessage(rationale).setCancelable(false)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> ask(host, requestCode, perms))
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
					if (host instanceof PermissionCallbacks) {
						((PermissionCallbacks) host).onPermissionsDenied(requestCode, Arrays.asList(perms));
					}
				}).show();
	}

	private static void ask(Object host, int requestCode, String[] perms) {
		if (host instanceof Fragment) {
			((Fragment) host).requestPermissions(perms, requestCode);
		} else {
			ActivityCompat.requestPermissions((Activity) host, perms, requestCode);
		}
	}

	private static void runAnnotatedMethods(Object receiver, int requestCode) {
		for (Class<?> c = receiver.getClass(); c != null; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				AfterPermissionGranted after = method.getAnnotation(AfterPermissionGranted.class);
				if (after != null && after.value() == requestCode) {
					try {
						method.setAccessible(true);
						method.invoke(receiver);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}
}
