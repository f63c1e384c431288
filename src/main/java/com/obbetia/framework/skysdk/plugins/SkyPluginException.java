/*
 * Checked exception for plugin failures; printStackTrace also prints the tagged message to
 * standard output before the normal trace.
 */
package com.obbetia.framework.skysdk.plugins;

public class SkyPluginException extends Exception {
	private static final long serialVersionUID = -6363474196605949192L;
	private static final String TAG = "SkyPluginException: ";
	public SkyPluginException(String info) {
		super(info);
	}

	@Override
	public void printStackTrace() {
		System.out.println(TAG + getMessage());
		super.printStackTrace();
	}
}
