/*
 * Writes app and crash log rows, and start and end records for named duration anchors, into a
 * content provider reached through the URIs in ServerLogInfo. submitAppLog and submitCrashLog both
 * go through submitlog, which serializes the message map, builds a row and inserts it only when
 * the resolver reports a type for the URI. LogDurationCreator addresses an anchor row by key and
 * calling package. anchorStart opens or reopens that row and anchorEnd closes it; each one queries
 * the row first, writes it back, then starts a service with the package and key. anchorEnd finds
 * nothing to close when no row exists for the key.
 */
package com.obbetia.framework.skysdk.logger;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.obbetia.framework.skysdk.logger.ServerLogInfo.APPLogTableMetaData;
import com.obbetia.framework.skysdk.logger.ServerLogInfo.AnchorLogTableMetaData;
import com.obbetia.framework.skysdk.logger.ServerLogInfo.CrashLogTableMetaData;
import com.obbetia.framework.skysdk.util.MD5Util;
import com.obbetia.framework.skysdk.util.SkyJSONUtil;

import java.util.HashMap;
import java.util.Map;

public class SkyServerLogger {

	/**
	 * Stored in the row by constant name through toString, e.g. Error is stored as "Error".
	 */
	public static enum LOGTYPE {
		AppInfo, PageInfo, Action, Error
	}

	public static enum LOGTYPENAME {
		AppStart, AppTimelong, PageStart, PageTimelong
	}

	/**
	 * Returns true only when the provider stored the row.
	 */
	public static boolean submitAppLog(Context context, String productID,
			LOGTYPE logtype, String logtypename, int level,
			Map<String, String> logmessage, boolean submitimmeditely) {

		return submitlog(context, productID, logtype, logtypename, level,
				logmessage, false, submitimmeditely);

	}

	/**
	 * Follows the same path as submitAppLog, but the row goes to the crash table and also carries
	 * an MD5 of the serialized message.
	 */
	public static boolean submitCrashLog(Context context, String productID,
			LOGTYPE logtype, String logtypename, int level,
			Map<String, String> logmessage, boolean submitimmeditely) {

		return submitlog(context, productID, logtype, logtypename, level,
				logmessage, true, submitimmeditely);

	}

	/**
	 * Returns false and writes nothing when logmessage is null or empty, or when context is null.
	 * Returns true only when the insert call returns the new row's URI.
	 */
	private static boolean submitlog(Context context, String productID,
			LOGTYPE logtype, String logtypename, int level,
			Map<String, String> logmessage, boolean isCrash,
			boolean immeditely) {

		boolean result = false;
		if (logmessage == null) {
			Log.w("SERVERLOG", "logmessage == null");
			return result;
		} else if (logmessage.size() == 0) {
			Log.w("SERVERLOG", "logmessage.size() == 0");
			return result;
		} else if (context == null) {
			return result;
		}

		String pkgname = context.getPackageName();

		// This changes the caller's own map: ext_pkgname becomes part of the stored message and,
		// for crashes, of the hashed text.
		logmessage.put("ext_pkgname", pkgname);

		// A null or empty productID falls back to this fixed default.
		String pidstr = "COOCAAOS_TV";

		if (productID != null && !productID.equals("")) {
			pidstr = productID;
		}

		// The row stores this string and not the map, so later changes to logmessage do not reach
		// the stored row.
		String dataString = SkyJSONUtil.getInstance().compile(logmessage);

		if (isCrash) { // crashlog 带上消息的md5

			String msgMd5 = MD5Util.getMD5String(dataString);
			ContentValues value = new ContentValues();
			value.put(CrashLogTableMetaData.ISSUBMIT, 0);
			// Immediate submission is flagged as 1 and anything else as 0, while ISSUBMIT always
			// starts at 0.
			value.put(CrashLogTableMetaData.SUBMITREALTIME, immeditely ? 1 : 0);
			value.put(CrashLogTableMetaData.PKGNAME, context.getPackageName());
			value.put(CrashLogTableMetaData.PRODUCTID, pidstr);
			// logtype must not be null, because toString is called on it.
			value.put(CrashLogTableMetaData.LOGTYPE, logtype.toString());
			value.put(CrashLogTableMetaData.LOGTYPENAME, logtypename);
			// The level is stored as text, e.g. 3 becomes "3".
			value.put(CrashLogTableMetaData.LOGLEVEL,
					String.valueOf(level));
			value.put(CrashLogTableMetaData.LOGMESSAGE, dataString);
			value.put(CrashLogTableMetaData.LOGMSGMD5, msgMd5);

			// getType returns null when no provider resolves the URI; in that case nothing is
			// inserted and result stays false.
			if (context.getContentResolver().getType(
					ServerLogInfo.CRASHLOGINSERTURI) != null) {
				Uri resultUri = context.getContentResolver().insert(
						ServerLogInfo.CRASHLOGINSERTURI, value);
				Log.v("SERVERLOG", String.valueOf(resultUri));
				result = resultUri != null;
			}

		} else {

			ContentValues value = new ContentValues();
			value.put(APPLogTableMetaData.ISSUBMIT, 0);
			value.put(APPLogTableMetaData.SUBMITREALTIME, immeditely ? 1 : 0);
			value.put(APPLogTableMetaData.PKGNAME, context.getPackageName());
			value.put(APPLogTableMetaData.PRODUCTID, pidstr);
			value.put(APPLogTableMetaData.LOGTYPE, logtype.toString());
			value.put(APPLogTableMetaData.LOGTYPENAME, logtypename);
			value.put(APPLogTableMetaData.LOGLEVEL, String.valueOf(level));
			value.put(APPLogTableMetaData.LOGMESSAGE, dataString);

			// Uses the same provider check as the crash branch.
			if (context.getContentResolver().getType(
					ServerLogInfo.APPLOGINSERTURI) != null) {
				Uri resultUri = context.getContentResolver().insert(
						ServerLogInfo.APPLOGINSERTURI, value);
				Log.v("SERVERLOG", String.valueOf(resultUri));
				result = resultUri != null;
			}
		}

		return result;
	}

	/**
	 * Returned by anchorStart and anchorEnd. startTime and endTime are epoch milliseconds, taken
	 * either from the stored row or from System.currentTimeMillis, and currentTime is the wall
	 * clock at the call.
	 */
	public static class LogDurationData {
		public String anchorKey;
		public String packageName;
		public long startTime;
		public long endTime;
		public boolean isNeedSubmit;
		public long currentTime;
		public String extraString;
	}

	public static class LogDurationCreator {

		public static LogDurationData anchorStart(Context context,
				String anchorKey, String extraString) {
			LogDurationData result = null;
			// Key and package are serialized into one path segment appended to the check URI, so
			// the query and the later update reach the same row.
			Map<String, String> pathmap = new HashMap<String, String>();
			pathmap.put(AnchorLogTableMetaData.ANCHORKEY, anchorKey);
			pathmap.put("pkgkey", context.getPackageName());
			String pathSeg = SkyJSONUtil.getInstance().compile(pathmap);
			Uri anchoruri = Uri.withAppendedPath(
					ServerLogInfo.ANCHORLOGCHECKNOSUBMITURI, pathSeg);

			// The column order fixes the cursor indexes read below: 1 key, 2 package, 3
			// needsubmit, 4 start, 5 end, 6 extra string.
			String[] PROJECTION = { AnchorLogTableMetaData._ID,
					AnchorLogTableMetaData.ANCHORKEY,
					AnchorLogTableMetaData.PKGNAME,
					AnchorLogTableMetaData.NEEDSUBMIT,
					AnchorLogTableMetaData.STARTTIME,
					AnchorLogTableMetaData.ENDTIME,
					AnchorLogTableMetaData.EXTRASTRING };

			Cursor anchorcursor = context.getContentResolver().query(anchoruri,
					PROJECTION, null, null, null);
			if (anchorcursor != null && anchorcursor.moveToFirst()) {
				if (anchorcursor.getCount() <= 0) {
					return result;
				}
				String mAnchorKey = anchorcursor.getString(1);
				String mPkgName = anchorcursor.getString(2);

				int needsubmit = anchorcursor.getInt(3);
				long starttime = anchorcursor.getLong(4);
				long endtime = anchorcursor.getLong(5);

				String mExtraStr = anchorcursor.getString(6);

				// needsubmit 1 means an earlier start was never ended, and the result describes
				// that old span so the caller can report it. For example, a stored start of 1000
				// and end of 0 with a call at 5000 gives startTime 1000, endTime 0 and currentTime
				// 5000. The row is then restarted at the current time.
				if (needsubmit == 1) // 有未完成的埋点计算
				{
					result = new LogDurationData();
					result.anchorKey = mAnchorKey;
					result.packageName = mPkgName;
					result.isNeedSubmit = true;
					result.startTime = starttime;
					result.endTime = endtime;
					result.currentTime = System.currentTimeMillis();
					result.extraString = mExtraStr;

					ContentValues value = new ContentValues();
					value.put(AnchorLogTableMetaData.ANCHORKEY, anchorKey);
					value.put(AnchorLogTableMetaData.PKGNAME,
							context.getPackageName());
					value.put(AnchorLogTableMetaData.EXTRASTRING,
							(extraString == null) ? "" : extraString);
					value.put(AnchorLogTableMetaData.NEEDSUBMIT, 1);
					value.put(AnchorLogTableMetaData.STARTTIME,
							System.currentTimeMillis());
					Uri anchorupdateuri = Uri.withAppendedPath(
							ServerLogInfo.ANCHORLOGCHECKNOSUBMITURI, pathSeg);
					int updatecount = context.getContentResolver().update(
							anchorupdateuri, value, null, null);
					Log.v("SERVERLOG", anchorupdateuri.toString()
							+ " result = " + updatecount);

					// Starts a service by action, passing the package and key, only after the row
					// has been written.
					Intent intent = new Intent()
							.setAction("com.obbetia.log.anchorstart");
					intent.putExtra("pkgname", context.getPackageName());
					intent.putExtra("anchorkey", anchorKey);
					context.startService(intent);

				} else {
					result = new LogDurationData();
					result.anchorKey = anchorKey;
					result.packageName = context.getPackageName();
					result.isNeedSubmit = false;
					result.currentTime = System.currentTimeMillis();
					result.startTime = result.currentTime;
					result.endTime = 0;

					ContentValues value = new ContentValues();
					value.put(AnchorLogTableMetaData.ANCHORKEY, anchorKey);
					value.put(AnchorLogTableMetaData.PKGNAME,
							context.getPackageName());
					value.put(AnchorLogTableMetaData.EXTRASTRING,
							(extraString == null) ? "" : extraString);
					value.put(AnchorLogTableMetaData.NEEDSUBMIT, 1);
					value.put(AnchorLogTableMetaData.STARTTIME,
							result.startTime);
					Uri anchorupdateuri = Uri.withAppendedPath(
							ServerLogInfo.ANCHORLOGCHECKNOSUBMITURI, pathSeg);
					int updatecount = context.getContentResolver().update(
							anchorupdateuri, value, null, null);
					Log.v("SERVERLOG", anchorupdateuri.toString()
							+ " result = " + updatecount);

					Intent intent = new Intent()
							.setAction("com.obbetia.log.anchorstart");
					intent.putExtra("pkgname", context.getPackageName());
					intent.putExtra("anchorkey", anchorKey);
					context.startService(intent);
				}

			} else { // 数据库中没有记录
				result = new LogDurationData();
				result.anchorKey = anchorKey;
				result.packageName = context.getPackageName();
				result.isNeedSubmit = false;
				result.currentTime = System.currentTimeMillis();
				result.startTime = result.currentTime;
				result.endTime = 0;

				ContentValues value = new ContentValues();
				value.put(AnchorLogTableMetaData.ANCHORKEY, anchorKey);
				value.put(AnchorLogTableMetaData.PKGNAME,
						context.getPackageName());
				value.put(AnchorLogTableMetaData.EXTRASTRING,
						(extraString == null) ? "" : extraString);
				value.put(AnchorLogTableMetaData.NEEDSUBMIT, 1);
				value.put(AnchorLogTableMetaData.STARTTIME,
						result.startTime);
				if (context.getContentResolver().getType(
						ServerLogInfo.ANCHORLOGINSERTURI) != null) {
					Uri resultUri = context.getContentResolver().insert(
							ServerLogInfo.ANCHORLOGINSERTURI, value);
					Log.v("SERVERLOG", String.valueOf(resultUri));

					Intent intent = new Intent()
							.setAction("com.obbetia.log.anchorstart");
					intent.putExtra("pkgname", context.getPackageName());
					intent.putExtra("anchorkey", anchorKey);
					context.startService(intent);

				}
			}

			// The cursor is closed on both the row and no-row paths before the method returns.
			if (anchorcursor != null)
				anchorcursor.close();
			return result;
		}

		/**
		 * Returns null and writes nothing when no row matches the key and package. Otherwise it
		 * returns the stored start and now as the end, and closes the row even if it was already
		 * closed.
		 */
		public static LogDurationData anchorEnd(Context context,
				String anchorKey) {
			LogDurationData result = null;
			Map<String, String> pathmap = new HashMap<String, String>();
			pathmap.put(AnchorLogTableMetaData.ANCHORKEY, anchorKey);
			pathmap.put("pkgkey", context.getPackageName());
			String pathSeg = SkyJSONUtil.getInstance().compile(pathmap);
			Uri anchoruri = Uri.withAppendedPath(
					ServerLogInfo.ANCHORLOGCHECKNOSUBMITURI, pathSeg);
			String[] PROJECTION = { AnchorLogTableMetaData._ID,
					AnchorLogTableMetaData.ANCHORKEY,
					AnchorLogTableMetaData.PKGNAME,
					AnchorLogTableMetaData.NEEDSUBMIT,
					AnchorLogTableMetaData.STARTTIME,
					AnchorLogTableMetaData.ENDTIME,
					AnchorLogTableMetaData.EXTRASTRING };

			Cursor anchorcursor = context.getContentResolver().query(anchoruri,
					PROJECTION, null, null, null);
			if (anchorcursor != null && anchorcursor.moveToFirst()) {
				if (anchorcursor.getCount() <= 0) {
					return result;
				}
				// The row's start time and extra string carry over unchanged. For example, a start
				// of 1000 and a call at 4000 yield startTime 1000 and endTime 4000, a 3000 ms
				// span.
				long starttime = anchorcursor.getLong(4);
				String extrastring = anchorcursor.getString(6);

				result = new LogDurationData();
				result.anchorKey = anchorKey;
				result.packageName = context.getPackageName();
				result.isNeedSubmit = false;
				result.startTime = starttime;
				result.currentTime = System.currentTimeMillis();
				result.endTime = result.currentTime;

				ContentValues value = new ContentValues();
				value.put(AnchorLogTableMetaData.ANCHORKEY, anchorKey);
				value.put(AnchorLogTableMetaData.PKGNAME,
						context.getPackageName());
				value.put(AnchorLogTableMetaData.EXTRASTRING, extrastring);
				// Setting needsubmit to 0 marks the span closed, so a later anchorStart takes the
				// fresh-span branch.
				value.put(AnchorLogTableMetaData.NEEDSUBMIT, 0);
				value.put(AnchorLogTableMetaData.STARTTIME, starttime);
				value.put(AnchorLogTableMetaData.ENDTIME, result.endTime);
				Uri anchorupdateuri = Uri.withAppendedPath(
						ServerLogInfo.ANCHORLOGCHECKNOSUBMITURI, pathSeg);
				int updatecount = context.getContentResolver().update(
						anchorupdateuri, value, null, null);
				Log.v("SERVERLOG", anchorupdateuri.toString() + " result = "
						+ updatecount);

				Intent intent = new Intent()
						.setAction("com.obbetia.log.anchorend");
				intent.putExtra("pkgname", context.getPackageName());
				intent.putExtra("anchorkey", anchorKey);
				context.startService(intent);
			}

			if (anchorcursor != null)
				anchorcursor.close();
			return result;
		}

	}
}
