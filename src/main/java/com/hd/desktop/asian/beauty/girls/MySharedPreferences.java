/*
 * Reads the apps server and main server base addresses from the private "settings" preferences.
 * When a key has never been written, it falls back to AcvBase's defaults.
 */
package com.hd.desktop.asian.beauty.girls;

import android.content.Context;
import android.content.SharedPreferences;

import com.hd.desktop.asian.beauty.girls.acv.AcvBase;

/**
 * The servers the app asks, from its preferences; the defaults are AcvBase's.
 */
public class MySharedPreferences {
	static final String NAME = "settings";
	static final String KEY_APPSSERVER = "appsServer";
	static final String KEY_MAINSERVER = "mainServer";

	/**
	 * Opened once in the constructor, but each getter reads it again, so a value written later is
	 * seen on the next call.
	 */
	SharedPreferences mPreferences;

	public MySharedPreferences(Context context) {
		mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public String getAppsServer() {
		return mPreferences.getString(KEY_APPSSERVER, AcvBase.DEFAULT_APPSSERVER);
	}

	public String getMainServer() {
		return mPreferences.getString(KEY_MAINSERVER, AcvBase.DEFAULT_MAINSERVER);
	}
}
