package com.lordalia.analysis.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.lordalia.analysis.Analysis;
import com.lordalia.analysis.net.AnalysiTaskCallback;
import com.lordalia.analysis.net.impl.AnalsiApi;
import com.lordalia.analysis.utils.ALOG;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This app's key/value settings from the analytics server. They are kept in shared preferences,
 * so the last fetched values are there from the next start on, before and without a fetch.
 */
public class OnlineConfig {
	private static final String PREFS = "analysis_online_config";
	private static OnlineConfig mInstance;
	private final Context mAppContext;
	private final SharedPreferences prefs;

	private OnlineConfig(Context context) {
		mAppContext = context;
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized OnlineConfig getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new OnlineConfig(context);
		}
		return mInstance;
	}

	/**
	 * Fetches /config for this app id and channel, on the calling thread, and keeps what comes
	 * back in place of the earlier values; a failed fetch keeps them.
	 */
	public void init() {
		String path = "/config?appId=" + Uri.encode(Analysis.getStvAppID()) + "&channel="
				+ Uri.encode(Analysis.getChannel());
		AnalsiApi.getInstance(mAppContext).request(path, null, new AnalysiTaskCallback<String>() {
			@Override
			public void onSuccess(String t) {
				try {
					JSONObject json = new JSONObject(t);
					SharedPreferences.Editor editor = prefs.edit().clear();
					for (Iterator<String> keys = json.keys(); keys.hasNext();) {
						String key = keys.next();
						editor.putString(key, json.optString(key));
					}
					editor.apply();
				} catch (JSONException e) {
					ALOG.e("OnlineConfig", "bad config: " + t);
				}
			}

			@Override
			public void onError(int errorNum) {
				ALOG.e("OnlineConfig", "config not fetched: " + errorNum);
			}
		});
	}

	public Map<String, String> getValues() {
		Map<String, String> values = new HashMap<String, String>();
		for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
			values.put(e.getKey(), String.valueOf(e.getValue()));
		}
		return values;
	}
}
