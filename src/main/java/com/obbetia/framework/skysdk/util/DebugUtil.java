package com.obbetia.framework.skysdk.util;

import com.obbetia.framework.skysdk.properties.SkySystemProperties;

public class DebugUtil {
	private static final String PROPERTY_DEVELOP_MODE = "third.get.facSingleKeyEnable";

	// Developer mode is on when the develop mode property is "true".
	public static boolean isDebugMode() {
		String mode = SkySystemProperties
				.getProperty(PROPERTY_DEVELOP_MODE);
		// The match ignores case, so "TRUE" also enables it. A missing property means off.
		return (mode != null && mode.equalsIgnoreCase("true"));
	}
}
