/*
 * A static entry point for app analytics. Callers set the app id, and optionally the channel,
 * exception flag and debug flag, before calling init. init keeps the application context, gets the
 * online-config, exception and analysis singletons, and then runs their init methods on a new
 * thread. Page, event and exception calls are passed to those singletons. Until init has set them,
 * these calls only log an error and are dropped.
 */
package com.lordalia.analysis;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.lordalia.analysis.handle.AnalysisHandler;
import com.lordalia.analysis.handle.UncaughtExceptionHandler;
import com.lordalia.analysis.onlineconfig.OnlineConfig;
import com.lordalia.analysis.utils.ALOG;

import java.util.HashMap;
import java.util.Map;

public class Analysis {

	/**
	 * A fixed constant; nothing shown here reads it.
	 */
	public static final int VERSION = 1; // analysis sdk version

	private static String mAppId;
	private static String mChannel;
	private static boolean mDebug = false;
	private static boolean mExceptionAnalysis = false;

	private static OnlineConfig mOnlineConfig;
	private static AnalysisHandler mAnalysisHandler;
	private static UncaughtExceptionHandler mUncaughtExceptionHandler;
	private static Context mAppContext;
	/**
	 * A no-argument Handler is bound to the looper of the thread that first loads this class.
	 * AnalysisHandler.init posts its GLActivity launch through this handler, so the launch runs on
	 * that thread and not on init's background thread.
	 */
	private static Handler mHandler = new Handler();

	public static void init(Context context) {
		if (ALOG.DEBUG)
			ALOG.CC("---com.lordalia.analysis.Analysis.init() start");

		// Without an app id, init returns before anything is created. Every later forwarding call
		// then only logs.
		if (TextUtils.isEmpty(mAppId)) {
			ALOG.e("Analysis", "AppId is null!");
			return;
		}

		// A null or empty channel is replaced with the fixed default before any singleton is
		// built.
		if (TextUtils.isEmpty(mChannel)) {
			mChannel = "guan";
		}

		// The singletons receive the application context, not the context the caller passed in.
		mAppContext = context.getApplicationContext();

		mOnlineConfig = OnlineConfig.getInstance(mAppContext);

		// The exception handler is created whether or not exception analysis is on, so onException
		// and onJniException still forward after init.
		mUncaughtExceptionHandler = UncaughtExceptionHandler.getInstance(mAppContext);
		mAnalysisHandler = AnalysisHandler.getInstance(mAppContext);

		// The order on this thread is fixed: online config first, then the analysis handler (save,
		// GPU launch, upload), then exception hooks. mExceptionAnalysis is read here, so set it
		// before init.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mOnlineConfig.init();
				mAnalysisHandler.init();
				if (mExceptionAnalysis)
					mUncaughtExceptionHandler.init();
			}
		}).start();

		if (ALOG.DEBUG)
			ALOG.CC("---com.lordalia.analysis.Analysis.init() end");
	}

	public static void onPageStart(String pageName) {
		if (mAnalysisHandler == null) {
			ALOG.e("Analysis", "mAnalysisHandler is null!!!!!!!");
		} else {
			mAnalysisHandler.pageStart(pageName);
		}
	}

	public static void onPageEnd(String pageName) {
		if (mAnalysisHandler == null) {
			ALOG.e("Analysis", "mAnalysisHandler is null!!!!!!!");
		} else {
			mAnalysisHandler.pageEnd(pageName);
		}
	}

	public static void event(String name) {
		if (mAnalysisHandler == null) {
			ALOG.e("Analysis", "mAnalysisHandler is null!!!!!!!");
		} else {
			mAnalysisHandler.addEvent(name);
		}
	}

	public static void event(String name, String desc) {
		if (ALOG.DEBUG)
			ALOG.CC("event start");

		if (mAnalysisHandler == null) {
			ALOG.e("Analysis", "mAnalysisHandler is null!!!!!!!");
		} else {
			mAnalysisHandler.addEvent(name, desc);
		}

		if (ALOG.DEBUG)
			ALOG.CC("event end");
	}

	public static void event(String name, String desc, HashMap<String, String> params) {
		if (mAnalysisHandler == null) {
			ALOG.e("Analysis", "mAnalysisHandler is null!!!!!!!");
		} else {
			mAnalysisHandler.addEvent(name, desc, params);
		}
	}

	public static void onJniException(String logStack) {
		if (ALOG.DEBUG)
			ALOG.CC("Analysis.onJniException msg:" + logStack);

		if (mUncaughtExceptionHandler == null) {
			ALOG.e("Analysis", "mUncaughtExceptionHandler is null!!!!!!!");
		} else {
			mUncaughtExceptionHandler.onJniException(logStack);
		}
	}

	public static void onException(Throwable ex) {
		if (mUncaughtExceptionHandler == null) {
			ALOG.e("Analysis", "mUncaughtExceptionHandler is null!!!!!!!");
		} else {
			mUncaughtExceptionHandler.onException(ex);
		}
	}

	public static Map<String, String> getOnlineConfig() {
		// Before init this returns a new empty map on each call, not null.
		return (null == mOnlineConfig) ? new HashMap<String, String>() : mOnlineConfig.getValues();
	}

	public static String getOnlineConfigParams(String key) {
		// A missing or empty value becomes "". The config map is fetched twice, once for the test
		// and once for the result.
		return TextUtils.isEmpty(getOnlineConfig().get(key)) ? ("") : (getOnlineConfig().get(key));
	}

	public static void setAppID(String appId) {
		mAppId = appId;
	}

	public static String getStvAppID() {
		return mAppId;
	}

	public static void setChannel(String channel) {
		mChannel = channel;
	}

	public static String getChannel() {
		return mChannel;
	}

	public static void setExceptionAnalysis(boolean exceptionAnalysis) {
		mExceptionAnalysis = exceptionAnalysis;
	}

	public static boolean isExceptionAnalysis() {
		return mExceptionAnalysis;
	}

	public static void setDebug(boolean debug) {
		mDebug = debug;
		// This also sets the global ALOG.DEBUG flag that gates the debug logging in every class
		// that checks it.
		ALOG.DEBUG = mDebug;
	}

	public static boolean isDebug() {
		return mDebug;
	}

	public static Handler getHandler() {
		return mHandler;
	}

}
