/*
 * Static pass-through to Android's SystemProperties for reading and writing system properties by
 * key.
 */
package com.obbetia.framework.skysdk.properties;

import android.os.SystemProperties;

public class SkySystemProperties {
	public static String getProperty(String key) {
		return SystemProperties.get(key);
	}

	public static String getProperty(SystemPropKey key) {
		return getProperty(key.toString());
	}

	public static void setProperty(String key, String value) {
		SystemProperties.set(key, value);
	}
	
	public enum SystemPropKey {
		/**
		 * The lone semicolon leaves this enum with no constants.
		 */
		;
	}
}
