package com.lordalia.analysis.handle;

import android.content.Context;

import com.lordalia.analysis.model.AnalysisModel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * Records exceptions into today's record, which AnalysisHandler uploads on a later day. Once
 * init() has run it is the default handler for uncaught exceptions, and hands each one on to the
 * handler that was there before.
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static UncaughtExceptionHandler mInstance;
	private final Context mAppContext;
	private Thread.UncaughtExceptionHandler previous;

	private UncaughtExceptionHandler(Context context) {
		mAppContext = context;
	}

	public static synchronized UncaughtExceptionHandler getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new UncaughtExceptionHandler(context);
		}
		return mInstance;
	}

	public void init() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			previous = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		onException(ex);
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}

	public void onException(Throwable ex) {
		StringWriter stack = new StringWriter();
		ex.printStackTrace(new PrintWriter(stack));
		record(stack.toString());
	}

	public void onJniException(String logStack) {
		record(logStack);
	}

	private synchronized void record(String stack) {
		AnalysisModel model = AnalysisHandler.getInstance(mAppContext).getCurrentDateAnalysisModel();
		if (model.exception_info == null) {
			model.exception_info = new ArrayList<String>();
		}
		model.exception_info.add(stack);
		model.saveToFile(mAppContext, null);
	}
}
