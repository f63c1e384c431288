/*
 * Shared database handle over SkyDBUtil, opened at the path read from the DB_FILE general
 * property.
 */
package com.obbetia.framework.skysdk.util;

import com.obbetia.framework.skysdk.android.SkyDBUtil;
import com.obbetia.framework.skysdk.properties.SkyGeneralProperties;

public class SkyDB extends SkyDBUtil {

	private static SkyDB instance = null;

	public SkyDB(String dbPath) {
		super(dbPath);
	}

	public SkyDB() {
		super(SkyGeneralProperties.getProperty("DB_FILE"));
	}
	/**
	 * Lazily creates one shared instance on first call; SkyDB(String) builds separate ones.
	 */
	public static SkyDB getDB() {
		if (instance == null) {
			instance = new SkyDB();
		}
		return instance;
	}
}
