package com.obbetia.framework.skysdk.ipc;

public class SkyCmdTransporterFactory {

	public static SkyCmdTransporter createTransporter(int modulTransangId) {
		SkyCmdTransporter transport = SkyCmdTransporterIPC.getInstance();
		transport.setTransporterID(modulTransangId);
		return transport;
	}
}
