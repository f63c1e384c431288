package com.lordalia.analysis.utils;

import android.util.Log;

/**
 * The analytics SDK's log. DEBUG switches the CC trace on; Analysis.setDebug sets it.
 */
public class ALOG {
	public static boolean DEBUG = false;

	public static void CC(String msg) {
		Log.i("CC", msg);
	}

	public static void e(String TAG, String msg) {
		Log.e("ANALYSIS_SDK", TAG + ":" + msg);
	}
}
