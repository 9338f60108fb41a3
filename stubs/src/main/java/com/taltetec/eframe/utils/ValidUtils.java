/*
 * Stand-in (stubs/): eframe's ValidUtils.
 */
package com.taltetec.eframe.utils;

public class ValidUtils {

	/** A mainland China mobile number: 11 digits, starting 13-19. */
	public static boolean isValidMobileNO(String mobile) {
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}
}
