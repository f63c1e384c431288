package com.obbetia.framework.skysdk.ipc;

public class SkyApplication {
	/**
	 * A module's command listener. fromtarget is the sender's command path; a returned array is the
	 * reply body.
	 */
	public interface SkyCmdConnectorListener {
		String getCmdClassName();

		byte[] onHandler(String fromtarget, String cmd, byte[] body);

		void onResult(String fromtarget, String cmd, byte[] body);

		byte[] requestStartToForground(String fromtarget, String cmd, byte[] body);

		byte[] requestStartToVisible(String fromtarget, String cmd, byte[] body);

		byte[] requestResume(String fromtarget, String cmd, byte[] body);

		byte[] requestPause(String fromtarget, String cmd, byte[] body);

		byte[] requestRelease(String fromtarget, String cmd, byte[] body);
	}
}
