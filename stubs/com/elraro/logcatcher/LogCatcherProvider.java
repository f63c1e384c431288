// Stand-in for the TV's log-catcher program: the content provider under ServerLogInfo.AUTOR that
// keeps the app, crash and anchor logs of SkyServerLogger in SQLite. It only stores rows; the real
// program also uploads them. A run registers it as the TV would, e.g. under Robolectric with
// Robolectric.setupContentProvider(LogCatcherProvider.class, ServerLogInfo.AUTOR).
package com.elraro.logcatcher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.obbetia.framework.skysdk.logger.ServerLogInfo;
import com.obbetia.framework.skysdk.logger.ServerLogInfo.APPLogTableMetaData;
import com.obbetia.framework.skysdk.logger.ServerLogInfo.AnchorLogTableMetaData;
import com.obbetia.framework.skysdk.logger.ServerLogInfo.CrashLogTableMetaData;

import org.json.JSONException;
import org.json.JSONObject;

public class LogCatcherProvider extends ContentProvider {
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ServerLogInfo.AUTOR, "apploginfo", ServerLogInfo.APPLOGINSERTCODE);
		MATCHER.addURI(ServerLogInfo.AUTOR, "crashloginfo", ServerLogInfo.CRASHLOGINSERTCODE);
		MATCHER.addURI(ServerLogInfo.AUTOR, "anchorloginfo", ServerLogInfo.ANCHORLOGINSERTCODE);
		MATCHER.addURI(ServerLogInfo.AUTOR, "anchorlogchecksub/*", ServerLogInfo.ANCHORLOGCHECKNOSUBMITURICODE);
	}

	/** One anchor row per anchor key and package; the URI's last segment names both as JSON. */
	private static final String ANCHOR_ROW = AnchorLogTableMetaData.ANCHORKEY + "=? AND "
			+ AnchorLogTableMetaData.PKGNAME + "=?";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), ServerLogInfo.DBNAME, null, ServerLogInfo.LOGDBVERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				String log = " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, realtime INTEGER, issubmit INTEGER,"
						+ " logtype TEXT, loglevel TEXT, logmessage TEXT, logtypename TEXT, productid TEXT";
				db.execSQL("CREATE TABLE " + APPLogTableMetaData.TABLE + log + ")");
				db.execSQL("CREATE TABLE " + CrashLogTableMetaData.TABLE + log
						+ ", logmsgmd5 TEXT, logmsgcnt INTEGER DEFAULT 1)");
				db.execSQL("CREATE TABLE " + AnchorLogTableMetaData.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " name TEXT, starttime INTEGER, endtime INTEGER DEFAULT 0, needsubmit INTEGER,"
						+ " anchorkey TEXT, extrastring TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String table(int code) {
		switch (code) {
		case ServerLogInfo.APPLOGINSERTCODE:
			return APPLogTableMetaData.TABLE;
		case ServerLogInfo.CRASHLOGINSERTCODE:
			return CrashLogTableMetaData.TABLE;
		case ServerLogInfo.ANCHORLOGINSERTCODE:
		case ServerLogInfo.ANCHORLOGCHECKNOSUBMITURICODE:
			return AnchorLogTableMetaData.TABLE;
		default:
			throw new IllegalArgumentException("unknown log uri");
		}
	}

	private static String[] anchorRow(Uri uri) {
		try {
			JSONObject path = new JSONObject(uri.getLastPathSegment());
			return new String[] { path.optString(AnchorLogTableMetaData.ANCHORKEY), path.optString("pkgkey") };
		} catch (JSONException e) {
			throw new IllegalArgumentException("bad anchor path " + uri, e);
		}
	}

	@Override
	public String getType(Uri uri) {
		int code = MATCHER.match(uri);
		if (code == UriMatcher.NO_MATCH) {
			return null;
		}
		return code == ServerLogInfo.ANCHORLOGCHECKNOSUBMITURICODE ? ServerLogInfo.CONTENT_TYPE_ITEM
				: ServerLogInfo.CONTENT_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(table(MATCHER.match(uri)), null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int code = MATCHER.match(uri);
		if (code == ServerLogInfo.ANCHORLOGCHECKNOSUBMITURICODE) {
			selection = ANCHOR_ROW;
			selectionArgs = anchorRow(uri);
		}
		return helper.getReadableDatabase().query(table(code), projection, selection, selectionArgs, null, null,
				sortOrder != null ? sortOrder : AnchorLogTableMetaData.DEFAULT_SORT_ORDER);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int code = MATCHER.match(uri);
		if (code == ServerLogInfo.ANCHORLOGCHECKNOSUBMITURICODE) {
			selection = ANCHOR_ROW;
			selectionArgs = anchorRow(uri);
		}
		return helper.getWritableDatabase().update(table(code), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
