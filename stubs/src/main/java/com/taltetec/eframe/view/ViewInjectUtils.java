/*
 * Stand-in (stubs/): eframe's ViewInjectUtils. Sets each @ViewInject field declared by the
 * target's own class to the view with that id.
 */
package com.taltetec.eframe.view;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.taltetec.eframe.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewInjectUtils {

	/** For an Activity (its window) or a support Fragment (its getView(), so after onCreateView). */
	public static void inject(Object target) {
		inject(target, target instanceof Activity ? ((Activity) target).getWindow().getDecorView()
				: ((Fragment) target).getView());
	}

	public static void inject(Object target, View root) {
		for (Field field : target.getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject != null) {
				field.setAccessible(true);
				try {
					field.set(target, root.findViewById(inject.value()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
