package com.obbetia.framework.skysdk.ipc;

import com.obbetia.framework.skysdk.ipc.ICmdReceiver;

/** The TV's IPC service: hands out transport ids and routes commands between modules. */
interface IIPCConnector {
	int getTransportID();
	void addReceiver(int transportid, String packagename, ICmdReceiver receiver);
	void removeReceiver(int transportid);
	int getTargetTransportID(String packagename);
	void send(int target, in byte[] header, in byte[] body);
	byte[] sendWithAck(int target, in byte[] header, in byte[] body);
}
