/*
 * Tests the singleton screen saver manager. Starting a countdown replaces one still pending, and
 * the listener that fires is the one set before that countdown started. Stopping cancels a pending
 * countdown. Starting and exiting send an activity intent and a broadcast through the shared
 * context.
 */
package com.obbetia.framework.skysdk.screensaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obbetia.framework.skysdk.ipc.SkyContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenSaverMgrTest {
	@Test
	public void onlyTheLatestCountdownFires() throws Exception {
		final List<String> fired = new CopyOnWriteArrayList<String>();
		final CountDownLatch done = new CountDownLatch(1);
		ScreenSaverMgr mgr = ScreenSaverMgr.getInstance();
		mgr.setListener(() -> fired.add("first"));
		mgr.startTimeKeeper(200, TimeUnit.MILLISECONDS);
		mgr.setListener(() -> {
			fired.add("second");
			done.countDown();
		});
		// This 50 ms countdown replaces the pending 200 ms one and keeps the "second" listener;
		// "later" is set after it starts and never runs.
		mgr.startTimeKeeper(50, TimeUnit.MILLISECONDS);
		mgr.setListener(() -> fired.add("later"));

		assertTrue(done.await(5, TimeUnit.SECONDS));
		// Waits past the 200 ms mark to show that the first countdown was cancelled.
		Thread.sleep(300);
		assertEquals(1, fired.size());
		assertEquals("second", fired.get(0));

		mgr.startTimeKeeper(100, TimeUnit.MILLISECONDS);
		// Stopping cancels the 100 ms countdown; the 200 ms sleep outlasts it, and the count stays
		// at 1.
		mgr.stopTimeKeeper();
		Thread.sleep(200);
		assertEquals(1, fired.size());
	}

	@Test
	public void startAndExitSendTheirIntents() {
		Application app = RuntimeEnvironment.getApplication();
		// The manager sends its intents through this static context, so it must be set first.
		SkyContext.context = app;

		ScreenSaverMgr.getInstance().startScreenSaver();
		ScreenSaverMgr.getInstance().exitScreenSaver();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.elraro.ad.screensaver", started.getAction());
		// An activity started from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("com.elraro.ad.exist_screensave", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}
}
