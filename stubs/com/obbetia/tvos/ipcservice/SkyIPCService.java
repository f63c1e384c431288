// Stand-in for the TV's IPC service (com.elraro.ipc / com.obbetia.tvos.ipcservice.SkyIPCService):
// the IIPCConnector binder that SkyCmdProcessInstance binds. It hands out transport ids, keeps each
// module's receiver under its package and routes commands between them. A run hands this binder to
// bindService as the TV would, e.g. with Robolectric's
// shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service).
package com.obbetia.tvos.ipcservice;

import android.os.RemoteException;

import com.obbetia.framework.skysdk.ipc.ICmdReceiver;
import com.obbetia.framework.skysdk.ipc.IIPCConnector;
import com.obbetia.framework.skysdk.ipc.SkyCmdURI;
import com.obbetia.framework.skysdk.schema.SkyCmdHeader;

import java.util.HashMap;
import java.util.Map;

public class SkyIPCService extends IIPCConnector.Stub {
	private int nextTransportId = 1;
	private final Map<Integer, ICmdReceiver> receivers = new HashMap<Integer, ICmdReceiver>();
	private final Map<String, Integer> packages = new HashMap<String, Integer>();

	@Override
	public synchronized int getTransportID() {
		return nextTransportId++;
	}

	@Override
	public synchronized void addReceiver(int transportid, String packagename, ICmdReceiver receiver) {
		receivers.put(transportid, receiver);
		packages.put(packagename, transportid);
	}

	@Override
	public synchronized void removeReceiver(int transportid) {
		receivers.remove(transportid);
		packages.values().remove(transportid);
	}

	@Override
	public synchronized int getTargetTransportID(String packagename) {
		Integer id = packages.get(packagename);
		return id == null ? -1 : id;
	}

	/** The sender's transport id, from the package of the header's from path; -1 when unknown. */
	private int source(byte[] header) {
		SkyCmdHeader cmdHeader = SkyCmdHeader.fromBytes(header);
		try {
			return getTargetTransportID(new SkyCmdURI(cmdHeader.getFrom()).getCmdPackage());
		} catch (Exception e) {
			return -1;
		}
	}

	private synchronized ICmdReceiver receiver(int target) {
		return receivers.get(target);
	}

	@Override
	public void send(int target, byte[] header, byte[] body) throws RemoteException {
		ICmdReceiver receiver = receiver(target);
		if (receiver != null) {
			receiver.onReceive(source(header), header, body);
		}
	}

	@Override
	public byte[] sendWithAck(int target, byte[] header, byte[] body) throws RemoteException {
		ICmdReceiver receiver = receiver(target);
		return receiver == null ? new byte[0] : receiver.onReceiveSync(source(header), header, body);
	}
}
