package com.obbetia.framework.skysdk.ipc;

/**
 * Entry point of a module's commands: getApplication() hands each call on to the command process
 * that registered with setCmdBaseProcess (SkyCmdProcessInstance). Before one registers, calls do
 * nothing and execCommand returns null.
 */
public class SkyApplication {
	private static final SkyApplication application = new SkyApplication();
	private static ICmdBaseProceess cmdBaseProcess = null;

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

	public static void setCmdBaseProcess(ICmdBaseProceess process) {
		cmdBaseProcess = process;
	}

	public static SkyApplication getApplication() {
		return application;
	}

	public byte[] execCommand(SkyCmdConnectorListener listener, SkyCmdURI command, byte[] values) {
		ICmdBaseProceess process = cmdBaseProcess;
		return process == null ? null : process.execCommand(listener, command, values);
	}

	public void sendCommand(SkyCmdConnectorListener listener, SkyCmdURI command, byte[] values) {
		ICmdBaseProceess process = cmdBaseProcess;
		if (process != null) {
			process.sendCommand(listener, command, values);
		}
	}

	public void broadcastCmd(SkyCmdConnectorListener listener, SkyCmdURI command, byte[] values) {
		ICmdBaseProceess process = cmdBaseProcess;
		if (process != null) {
			process.broadcastCmd(listener, command, values);
		}
	}
}
