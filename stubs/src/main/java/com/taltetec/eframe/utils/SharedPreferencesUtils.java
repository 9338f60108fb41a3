/*
 * Stand-in (stubs/): eframe's SharedPreferencesUtils. Everything goes to one preferences file,
 * "eframe"; putObject stores a Serializable as Base64 of its Java serialisation.
 */
package com.taltetec.eframe.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SharedPreferencesUtils {

	private final SharedPreferences preferences;

	public SharedPreferencesUtils(Context context) {
		preferences = context.getSharedPreferences("eframe", Context.MODE_PRIVATE);
	}

	public SharedPreferences getSharedPreferences() {
		return preferences;
	}

	public SharedPreferences.Editor getEidt() {
		return preferences.edit();
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	/** Stores object, which must be Serializable. */
	public void putObject(String key, Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		}
		putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
	}

	/** The object stored under key, or null. */
	public Object getObject(String key) throws IOException, ClassNotFoundException {
		String text = preferences.getString(key, null);
		if (text == null) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
			return in.readObject();
		}
	}
}
