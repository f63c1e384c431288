/*
 * Sets the app id and channel before calling init, because init returns early without an app id.
 * It then records a start event and reports page start and end on each resume and pause.
 */
package com.lordalia.analysis;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String LORDALIA_APPLICATION_ID = "2";
		String LORDALIA_CHANNEL = "guan";
		Analysis.setAppID(LORDALIA_APPLICATION_ID);
		Analysis.setChannel(LORDALIA_CHANNEL);
		Analysis.init(this);

		Analysis.event("start", "main");
		setContentView(R.layout.activity_main);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The simple class name is used as the page name, so start and end match when the same
		// activity is paired.
		Analysis.onPageStart(getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analysis.onPageEnd(getClass().getSimpleName());
	}
}
