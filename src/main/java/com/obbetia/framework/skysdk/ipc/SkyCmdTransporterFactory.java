/*
 * Returns the one shared IPC transporter after setting its transport id, so every call
 * reconfigures the same instance.
 */
package com.obbetia.framework.skysdk.ipc;

public class SkyCmdTransporterFactory {

	public static SkyCmdTransporter createTransporter(int moduleTransportId) {
		SkyCmdTransporter transport = SkyCmdTransporterIPC.getInstance();
		transport.setTransporterID(moduleTransportId);
		return transport;
	}
}
