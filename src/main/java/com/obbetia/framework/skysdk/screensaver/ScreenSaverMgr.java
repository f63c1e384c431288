/*
 * Runs a cancellable countdown that notifies a listener when it expires, and starts or dismisses
 * the screen saver with Android intents. One lazily created instance owns a single-thread
 * scheduled pool. startTimeKeeper cancels any pending countdown before scheduling a new one, so
 * only the latest start can fire. The listener is captured when the countdown is scheduled, so
 * setListener must be called before startTimeKeeper to affect that countdown.
 */
package com.obbetia.framework.skysdk.screensaver;

import android.content.Intent;

import com.obbetia.framework.skysdk.ipc.SkyContext;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ScreenSaverMgr {
	private static ScreenSaverMgr instance = null;
	private ScheduledExecutorService mService = null;
	private ScreenSaverListener mListener = null;
	private ScheduledFuture<Void> mScheduleFuture = null;
	private ScreenSaverMgr() {
		// One thread, so onTimeUp runs off the caller's thread and two callbacks never overlap.
		mService = Executors.newScheduledThreadPool(1);
	}

	public static ScreenSaverMgr getInstance() {
		if (instance == null) {
			instance = new ScreenSaverMgr();
		}
		return instance;
	}

	public void setListener(ScreenSaverListener listener) {
		mListener = listener;
	}

	public void startTimeKeeper(long time, TimeUnit timeUnit) {
		stopTimeKeeper();
		try {
			// schedule with a Runnable returns ScheduledFuture<?>, and a Runnable task's result is
			// null, so the unchecked cast only narrows the type parameter.
			@SuppressWarnings("unchecked")
			ScheduledFuture<Void> schedule = (ScheduledFuture<Void>) mService
					.schedule(new TimeUpTask(mListener), time, timeUnit);
			mScheduleFuture = schedule;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopTimeKeeper() {
		if (mScheduleFuture != null && !mScheduleFuture.isDone()) {
			// cancel(true) also interrupts onTimeUp if it is already running, since a running task
			// is not yet done.
			mScheduleFuture.cancel(true);
			mScheduleFuture = null;
		}
	}

	public void startScreenSaver() {
		try {
			Intent startIntent = new Intent("com.elraro.ad.screensaver");
			// Required when starting an activity from a context that is not an Activity.
			startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			SkyContext.context.startActivity(startIntent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void exitScreenSaver() {
		// Dismissal is a broadcast, so it reaches whichever receivers listen for this action;
		// unlike startScreenSaver, exceptions here propagate to the caller.
		Intent exitIntent = new Intent("com.elraro.ad.exist_screensave");
		SkyContext.context.sendBroadcast(exitIntent);
	}

	private class TimeUpTask implements Runnable {
		private ScreenSaverListener mListener = null;

		public TimeUpTask(ScreenSaverListener listener) {
			mListener = listener;
		}

		@Override
		public void run() {
			if (mListener != null)
				mListener.onTimeUp();
		}
	}

	public static void main(String[] arg) {
		System.out.println("in " + System.currentTimeMillis());
		class listener implements ScreenSaverListener {

			@Override
			public void onTimeUp() {
				System.out.println("time up " + System.currentTimeMillis());
			}

		};
		ScreenSaverMgr.getInstance().setListener(new listener());
		System.out.println("1 " + System.currentTimeMillis());
		ScreenSaverMgr.getInstance().startTimeKeeper(5, TimeUnit.SECONDS);
		System.out.println("3 " + System.currentTimeMillis());
		// Cancels the 5-second countdown, so "time up" prints once, about 2 seconds after this
		// call.
		ScreenSaverMgr.getInstance().startTimeKeeper(2, TimeUnit.SECONDS);
	}
}
