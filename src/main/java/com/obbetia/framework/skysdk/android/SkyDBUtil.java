package com.obbetia.framework.skysdk.android;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the framework's databases: constructing one opens the SQLite database file at dbPath,
 * creating it when missing.
 */
public class SkyDBUtil {
	public SkyDBUtil(String dbPath) {
		SQLiteDatabase.openOrCreateDatabase(dbPath, null).close();
	}
}
