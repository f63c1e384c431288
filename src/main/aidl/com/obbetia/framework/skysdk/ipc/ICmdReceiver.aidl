package com.obbetia.framework.skysdk.ipc;

/** A module's receiving end, registered with the IPC service. */
interface ICmdReceiver {
	void onReceive(int source, in byte[] cmdheader, in byte[] data);
	byte[] onReceiveSync(int source, in byte[] cmdheader, in byte[] data);
}
