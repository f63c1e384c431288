/*
 * Robolectric tests for the server logger. App and crash records are written through the log
 * content provider, and nothing is stored when the provider, the message or the context is
 * missing. Duration anchors time a named run, start a service by action for each start and end,
 * and close every cursor they query. The shadow named in @Config applies to every test here. The
 * cursor list is static and shared, so the anchor test clears it before setting up the provider.
 */
package com.obbetia.framework.skysdk.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.elraro.logcatcher.LogCatcherProvider;
import com.obbetia.framework.skysdk.logger.SkyServerLogger.LogDurationCreator;
import com.obbetia.framework.skysdk.logger.SkyServerLogger.LogDurationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SkyServerLoggerTest.ImplicitServiceContext.class)
public class SkyServerLoggerTest {
	/**
	 * Android lets an app that targets SDK 19, as this one does, start a service by action alone;
	 * Robolectric refuses that for every target, so this shadow lets the anchor intents through.
	 */
	@Implements(className = "android.app.ContextImpl")
	public static class ImplicitServiceContext extends ShadowContextImpl {
		/**
		 * Left empty so an action-only intent reaches Robolectric's record of started services
		 * instead of throwing; getNextStartedService then returns it.
		 */
		@Override
		protected void validateServiceIntent(Intent intent) {
		}
	}

	/** Keeps each cursor that it hands out, to see that the logger closes it. */
	public static class CursorKeepingProvider extends LogCatcherProvider {
		/**
		 * Static because Robolectric builds the provider instance itself and the test reaches it
		 * only through the class, so it keeps cursors across tests until cleared.
		 */
		static final List<Cursor> cursors = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
			// Recorded before returning, so a cursor the logger closes later is still in the list
			// when the test checks isClosed.
			cursors.add(cursor);
			return cursor;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * One entry under "msg"; the stored logmessage column is then expected to hold it as
	 * "msg":"home".
	 */
	private static Map<String, String> message(String text) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("msg", text);
		return map;
	}

	@Test
	public void appAndCrashLogsAreStoredThroughTheProvider() {
		// The provider is registered under the authority the logger writes to; without it
		// submitAppLog returns false, as the next test shows.
		Robolectric.setupContentProvider(LogCatcherProvider.class, ServerLogInfo.AUTOR);

		// The final true comes back as 1 in the realtime column.
		assertTrue(SkyServerLogger.submitAppLog(app, "P1", SkyServerLogger.LOGTYPE.PageInfo, "PageStart", 2,
				message("home"), true));
		// A null product id is stored as "COOCAAOS_TV", as the crash row check below expects.
		assertTrue(SkyServerLogger.submitCrashLog(app, null, SkyServerLogger.LOGTYPE.Error, "crash", 0,
				message("boom"), true));

		// This local shadows the field, hence this.app for the resolver.
		Cursor app = this.app.getContentResolver().query(ServerLogInfo.APPLOGCONTENTURI, null, null, null, null);
		assertTrue(app.moveToFirst());
		assertEquals("P1", app.getString(app.getColumnIndex("productid")));
		assertEquals(1, app.getInt(app.getColumnIndex("realtime")));
		assertTrue(app.getString(app.getColumnIndex("logmessage")).contains("\"msg\":\"home\""));
		Cursor crash = this.app.getContentResolver().query(ServerLogInfo.CRASHLOGCONTENTURI, null, null, null, null);
		assertTrue(crash.moveToFirst());
		assertEquals("COOCAAOS_TV", crash.getString(crash.getColumnIndex("productid")));
		assertEquals(1, crash.getInt(crash.getColumnIndex("realtime")));
		String stored = crash.getString(crash.getColumnIndex("logmessage"));
		// The digest column must equal SkyMsgEncrypt with a null algorithm over the stored
		// message; UtilitiesTest shows that null gives MD5.
		assertEquals(new com.obbetia.framework.skysdk.util.SkyMsgEncrypt().Encrypt(stored, null),
				crash.getString(crash.getColumnIndex("logmsgmd5")));
	}

	@Test
	public void nothingIsStoredWithoutProviderOrMessage() {
		// Runs before any provider is set up, so the submit fails.
		assertFalse(SkyServerLogger.submitAppLog(app, null, SkyServerLogger.LOGTYPE.AppInfo, "x", 0, message("m"), false));
		Robolectric.setupContentProvider(LogCatcherProvider.class, ServerLogInfo.AUTOR);
		// With the provider in place, an empty map, a null map and a null context each still give
		// false.
		assertFalse(SkyServerLogger.submitAppLog(app, null, SkyServerLogger.LOGTYPE.AppInfo, "x", 0,
				new HashMap<String, String>(), false));
		assertFalse(SkyServerLogger.submitCrashLog(app, null, SkyServerLogger.LOGTYPE.Error, "x", 0, null, false));
		assertFalse(SkyServerLogger.submitAppLog(null, null, SkyServerLogger.LOGTYPE.AppInfo, "x", 0, message("m"), false));
	}

	@Test
	public void anchorsMeasureDurationsAndReportAnUnfinishedRun() throws Exception {
		CursorKeepingProvider.cursors.clear();
		Robolectric.setupContentProvider(CursorKeepingProvider.class, ServerLogInfo.AUTOR);
		// Ending a key that was never started gives null.
		assertNull(LogDurationCreator.anchorEnd(app, "play"));

		LogDurationData first = LogDurationCreator.anchorStart(app, "play", "movie");
		// The first start of a key has nothing open to report.
		assertFalse(first.isNeedSubmit);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("com.obbetia.log.anchorstart", started.getAction());
		assertEquals("play", started.getStringExtra("anchorkey"));
		// Five milliseconds so that endTime is strictly greater than startTime.
		Thread.sleep(5);
		LogDurationData end = LogDurationCreator.anchorEnd(app, "play");
		// The end record carries the start time saved by anchorStart.
		assertEquals(first.startTime, end.startTime);
		assertTrue(end.endTime > end.startTime);
		assertEquals("com.obbetia.log.anchorend", shadowOf(app).getNextStartedService().getAction());

		// After an end the key is free, so a new start again needs no submit.
		LogDurationData restarted = LogDurationCreator.anchorStart(app, "play", "movie");
		assertFalse(restarted.isNeedSubmit);
		// Starting again while "play" is open reports the open run: isNeedSubmit is true and it
		// carries the old extra "movie".
		LogDurationData again = LogDurationCreator.anchorStart(app, "play", "series");
		assertTrue(again.isNeedSubmit);
		assertNotNull(again.extraString);
		assertEquals("movie", again.extraString);
		assertTrue(again.startTime >= restarted.startTime);
		// Five anchor calls were made (one end, then start, end, start, start), so five cursors
		// means one query per call, and each of them must be closed.
		assertEquals(5, CursorKeepingProvider.cursors.size());
		for (Cursor cursor : CursorKeepingProvider.cursors) {
			assertTrue(cursor.isClosed());
		}
	}
}
