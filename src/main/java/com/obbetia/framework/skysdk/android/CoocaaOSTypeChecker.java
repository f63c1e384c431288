package com.obbetia.framework.skysdk.android;

import com.obbetia.framework.skysdk.properties.SkySystemProperties;

/**
 * Tells the TV OS generation from the system property OS_VERSION_PROPERTY, e.g. "5.0.1".
 */
public class CoocaaOSTypeChecker {
	public static final String OS_VERSION_PROPERTY = "ro.build.tvos.version";

	/**
	 * True for version 5.0 and above; an unset or unreadable version counts as below 5.0.
	 */
	public static boolean isCoocaaOSUpper5_0() {
		String version = SkySystemProperties.getProperty(OS_VERSION_PROPERTY);
		if (version == null) {
			return false;
		}
		String major = version.trim().split("\\.")[0];
		try {
			return Integer.parseInt(major) >= 5;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
