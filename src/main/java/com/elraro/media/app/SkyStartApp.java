package com.elraro.media.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elraro.media.api.Log;
import com.elraro.media.api.SkyMediaApi;
import com.elraro.media.api.SkyMediaApiParam;

/**
 * Looks up installed apps and starts them.
 */
public class SkyStartApp {
	private static final String TAG = "SkyStartApp";
	private final Context context;

	private SkyStartApp(Context context) {
		this.context = context;
	}

	public static SkyStartApp getSkyAppService(Context context) {
		return new SkyStartApp(context);
	}

	private PackageInfo packageInfo(String pkgName) {
		if (pkgName == null || pkgName.length() == 0) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Whether the package is installed. */
	public boolean getAppExist(String pkgName) {
		return packageInfo(pkgName) != null;
	}

	/** Whether the package has a launch activity. */
	public boolean getAppExistByMain(String pkgName) {
		return pkgName != null && context.getPackageManager().getLaunchIntentForPackage(pkgName) != null;
	}

	/** The installed app's version, or null when it is not installed. */
	@SuppressWarnings("deprecation")
	public SkyStartAppInfo getAppInfo(String pkgName) {
		PackageInfo info = packageInfo(pkgName);
		if (info == null) {
			return null;
		}
		SkyStartAppInfo app = new SkyStartAppInfo();
		app.versionCode = info.versionCode;
		return app;
	}

	/** Starts the Intent that SkyMediaApi.getIntentApp builds for the param, when there is one. */
	public void startApp(SkyMediaApiParam param) {
		Intent intent = new SkyMediaApi(null).getIntentApp(context, param);
		if (intent == null) {
			return;
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no activity for " + intent);
		}
	}
}
