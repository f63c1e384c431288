/*
 * Callback fired from ScreenSaverMgr's scheduler thread when a started countdown expires.
 */
package com.obbetia.framework.skysdk.screensaver;

public interface ScreenSaverListener {
	void onTimeUp();
}
