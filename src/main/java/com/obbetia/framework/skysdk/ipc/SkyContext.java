package com.obbetia.framework.skysdk.ipc;

import android.content.Context;

/**
 * Process-wide state of the command framework: the context, the bound IPC service and the
 * listener that last registered for commands.
 */
public class SkyContext {
	public static Context context;
	public static IIPCConnector ipcService;
	public static SkyApplication.SkyCmdConnectorListener cmdConnectorListener;

	public static void setCmdConnectorListener(SkyApplication.SkyCmdConnectorListener listener) {
		cmdConnectorListener = listener;
	}

	public static Context getContext() {
		return context;
	}

	public static IIPCConnector getIPCService() {
		return ipcService;
	}
}
