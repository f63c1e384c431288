/*
 * Holds the constants that the log writer and a content provider share: database names and
 * versions, per-URI codes, MIME types, content URIs, and table and column names for the app, crash
 * and anchor log tables. SkyServerLogger builds rows from the column names here and sends them
 * through a ContentResolver to these URIs. A renamed column or path must therefore still match the
 * provider that serves the authority.
 */
package com.obbetia.framework.skysdk.logger;

import android.net.Uri;
import android.provider.BaseColumns;

public class ServerLogInfo {

	public static final int LOGDBVERSION = 5;

	/**
	 * Derived as 5 * 10 + 1 = 51, so it changes whenever LOGDBVERSION changes.
	 */
	public static final int LOGDBVERSION_5_1 = LOGDBVERSION * 10 + 1;

	public static final String DBNAME = "logs.db";

	public static final String ANCHORDBNAME = "anchorlogs.db";

	/**
	 * Distinct codes 1 to 8, one for each URI kind declared below.
	 */
	public static final int APPLOGINSERTCODE = 1;
	public static final int CRASHLOGINSERTCODE = 2;
	public static final int APPLOGCONTENTCODE = 3;
	public static final int CRASHLOGCONTENTCODE = 4;
	public static final int CRASHCHECKMD5CODE = 5;
	public static final int ANCHORLOGINSERTCODE = 6;
	public static final int ANCHORLOGCONTENTCODE = 7;
	public static final int ANCHORLOGCHECKNOSUBMITURICODE = 8;

	/**
	 * Every URI below is built on this authority, so changing it points all of them at a different
	 * provider.
	 */
	public static final String AUTOR = "com.elraro.logcatcher.ProviderAuth";

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.provider.log";
	public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.provider.log";

	/**
	 * The insert and content URIs for app logs share one path, as do the crash pair and the anchor
	 * pair, so reads and writes of a table reach the provider with the same URI.
	 */
	public static final Uri APPLOGINSERTURI = Uri.parse("content://"
			+ ServerLogInfo.AUTOR + "/apploginfo");
	public static final Uri CRASHLOGINSERTURI = Uri.parse("content://"
			+ ServerLogInfo.AUTOR + "/crashloginfo");
	public static final Uri APPLOGCONTENTURI = Uri.parse("content://"
			+ ServerLogInfo.AUTOR + "/apploginfo");
	public static final Uri CRASHLOGCONTENTURI = Uri.parse("content://"
			+ ServerLogInfo.AUTOR + "/crashloginfo");
	public static final Uri CRASHCHECKMD5URI = Uri.parse("content://"
			+ ServerLogInfo.AUTOR + "/crashcheckmd5");
	
	public static final Uri ANCHORLOGINSERTURI = Uri.parse("content://" + ServerLogInfo.AUTOR
			+ "/anchorloginfo");
	/**
	 * SkyServerLogger appends a serialized key-and-package segment to this URI to query and update
	 * a single anchor row.
	 */
	public static final Uri ANCHORLOGCHECKNOSUBMITURI = Uri.parse("content://" + ServerLogInfo.AUTOR 
			+ "/anchorlogchecksub");
	public static final Uri ANCHORLOGCONTENTURI = Uri.parse("content://" + ServerLogInfo.AUTOR
			+ "/anchorloginfo");

	public static final String APPTABLENAME = "applogs";
	public static final String CRASHTABLENAME = "crashlogs";
	public static final String ANCHORTABLENAME = "anchorlogs";

	/**
	 * BaseColumns adds the _id column, which SkyServerLogger reads at index 0 of its anchor
	 * projection.
	 */
	public static final class AnchorLogTableMetaData implements BaseColumns {

		public static final String TABLE = ANCHORTABLENAME;
		public static final String PKGNAME = "name";
		public static final String STARTTIME = "starttime";
		public static final String ENDTIME = "endtime"; //如果该字段为0，说明没有end操作
		public static final String NEEDSUBMIT = "needsubmit"; //0 -- 不需要上传  1 -- 需要上传
		public static final String ANCHORKEY = "anchorkey";
		public static final String EXTRASTRING = "extrastring";
		/**
		 * Sorting on _id descending lists the most recently inserted rows first.
		 */
		public static final String DEFAULT_SORT_ORDER = "_id desc";
	}

	public static final class APPLogTableMetaData implements BaseColumns {

		public static final String TABLE = APPTABLENAME;
		public static final String PKGNAME = "name";
		public static final String SUBMITREALTIME = "realtime";
		public static final String ISSUBMIT = "issubmit";
		public static final String LOGTYPE = "logtype";
		public static final String LOGLEVEL = "loglevel";
		public static final String LOGMESSAGE = "logmessage";
		public static final String LOGTYPENAME = "logtypename";
		public static final String PRODUCTID = "productid";
		public static final String DEFAULT_SORT_ORDER = "_id desc";

	}

	public static final class CrashLogTableMetaData implements BaseColumns {

		public static final String TABLE = CRASHTABLENAME;
		public static final String PKGNAME = "name";
		public static final String SUBMITREALTIME = "realtime";
		public static final String ISSUBMIT = "issubmit";
		public static final String LOGTYPE = "logtype";
		public static final String LOGLEVEL = "loglevel";
		public static final String LOGMESSAGE = "logmessage";
		public static final String LOGTYPENAME = "logtypename";
		/**
		 * Holds the MD5 of the serialized message, so crash reports with identical content carry
		 * the same hash.
		 */
		public static final String LOGMSGMD5 = "logmsgmd5";
		public static final String LOGMSGCNT = "logmsgcnt";
		public static final String PRODUCTID = "productid";
		public static final String DEFAULT_SORT_ORDER = "_id desc";

	}
}
