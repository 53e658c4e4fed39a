/*
 * Sends verbose log messages under the app's one fixed tag.
 */
package com.hd.desktop.asian.beauty.girls;

import android.util.Log;

public class Debug {
	static final String TAG = "AsianBeautyGirls";

	public static void v(String msg) {
		Log.v(TAG, msg);
	}
}
