/*
 * Wraps one private SharedPreferences file in a lazily created process-wide instance. The first
 * getInstance call builds it from the application context, and every later call returns that same
 * object whatever context is passed. Each Key's enum name is the stored key, a missing string
 * reads as null and a missing int as 0, and put and remove write at once with commit.
 */
package com.aldeza.camera.prefrences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide singleton over one private SharedPreferences file, keyed by {@link Key}, in the
 * pattern of RemoteUloPreferences. Writes commit at once.
 */
public class UloPreferences {
	private static final String SETTINGS_NAME = "com.aldeza.camera.ULO";
	private static UloPreferences sSharedPrefs;
	private SharedPreferences mPref;

	private UloPreferences(Context context) {
		mPref = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
	}

	public static UloPreferences getInstance(Context context) {
		if (sSharedPrefs == null) {
			sSharedPrefs = new UloPreferences(context.getApplicationContext());
		}
		return sSharedPrefs;
	}

	public void put(Key key, String val) {
		mPref.edit().putString(key.name(), val).commit();
	}

	public void put(Key key, int val) {
		mPref.edit().putInt(key.name(), val).commit();
	}

	public String getString(Key key) {
		return mPref.getString(key.name(), null);
	}

	public int getInt(Key key) {
		return mPref.getInt(key.name(), 0);
	}

	public void remove(Key... keys) {
		SharedPreferences.Editor editor = mPref.edit();
		for (Key key : keys) {
			editor.remove(key.name());
		}
		editor.commit();
	}
}
