/*
 * Forwards each level, i, w, e, d and v, to the matching SkyLogger call with the same tag and
 * message, adding nothing of its own.
 */
package com.elraro.media.api;

import com.obbetia.framework.skysdk.logger.SkyLogger;

public class Log {
	public  static void i(String TAG,String msg) {
		SkyLogger.i(TAG, msg);
	}
	public  static void w(String TAG,String msg) {
		SkyLogger.w(TAG, msg);
	}
	public  static void e(String TAG,String msg) {
		SkyLogger.e(TAG, msg);
	}
	public  static void d(String TAG,String msg) {
		SkyLogger.d(TAG, msg);
	}
	public  static void v(String TAG,String msg) {
		SkyLogger.v(TAG, msg);
	}
}
