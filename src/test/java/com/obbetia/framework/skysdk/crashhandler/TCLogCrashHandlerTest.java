/*
 * Checks that TCLogCrashHandler, once active, becomes the default uncaught-exception handler,
 * stores each crash in the log provider's crash table with object addresses masked, and passes the
 * exception on to the handler installed before it; deactive then puts that earlier handler back
 * and stops the forwarding.
 */
package com.obbetia.framework.skysdk.crashhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.elraro.logcatcher.LogCatcherProvider;
import com.obbetia.framework.skysdk.logger.ServerLogInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TCLogCrashHandlerTest {
	@Test
	public void crashIsStoredMaskedThenPassedOnAndDeactiveRestores() {
		Application app = RuntimeEnvironment.getApplication();
		// Registers the provider under ServerLogInfo.AUTOR, so both the handler's inserts and the
		// query below reach it.
		Robolectric.setupContentProvider(LogCatcherProvider.class, ServerLogInfo.AUTOR);
		final List<Throwable> previous = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = (thread, ex) -> previous.add(ex);
		Thread.setDefaultUncaughtExceptionHandler(before);
		TCLogCrashHandler handler = new TCLogCrashHandler();
		handler.active(app);
		assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());

		// The address after "@" must be masked: "lost Player@1b6d3586 here" is stored containing
		// "Player@Address@here".
		RuntimeException crash = new RuntimeException("lost Player@1b6d3586 here");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

		assertEquals(1, previous.size());
		assertSame(crash, previous.get(0));
		Cursor c = app.getContentResolver().query(ServerLogInfo.CRASHLOGCONTENTURI, null, null, null, null);
		assertTrue(c.moveToFirst());
		String stored = c.getString(c.getColumnIndex("logmessage"));
		assertTrue(stored, stored.contains("Player@Address@here"));
		assertFalse(stored.contains("1b6d3586"));

		handler.deactive();
		assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
		// Once deactivated, the handler no longer forwards anything, so the earlier handler still
		// holds just one exception.
		handler.uncaughtException(Thread.currentThread(), crash);
		assertEquals(1, previous.size());
	}
}
