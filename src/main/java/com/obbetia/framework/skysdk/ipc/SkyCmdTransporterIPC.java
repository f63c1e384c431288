/*
 * Moves command bytes between modules over two paths: direct sends go through the bound IPC
 * service proxy held in SkyContext, and broadcasts travel as permission-guarded system broadcasts.
 * Incoming traffic from both paths reaches the single SkyCmdReceiver stored in the base class,
 * through the AIDL stub for service calls and through a registered BroadcastReceiver for
 * broadcasts. getInstance keeps one shared transporter, and onDestroy drops it together with the
 * broadcast registration.
 */
package com.obbetia.framework.skysdk.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;

import com.obbetia.framework.skysdk.schema.ParcelableUtil;
import com.obbetia.framework.skysdk.schema.SkyCmdByte;

public class SkyCmdTransporterIPC extends SkyCmdTransporter  {

	public static final int SKY_INVALID_TRANSPORTER_ID = -1;
	private static SkyCmdTransporterIPC theInstance;
	/**
	 * Static, so the broadcast registration is shared; a new transporter registers only while this
	 * is null.
	 */
	private static SkyBoardcastCmdReceiver BCReceiver = null;
	private SkyCmdIPCReceiver ipcReceiver;

	public SkyCmdTransporterIPC() {
		ipcReceiver = new SkyCmdIPCReceiver();
		
		if (BCReceiver == null) {
			BCReceiver = new SkyBoardcastCmdReceiver();
			try {
				IntentFilter filter = new IntentFilter();
				filter.addAction(SERVICE_BROADCAST_ACTION);
				// The permission argument restricts which senders' broadcasts this receiver
				// accepts.
				SkyContext.context.registerReceiver(BCReceiver, filter, SERVICE_BROADCAST_PERMISSION, null);
			} catch (Exception e) {
				// Cleared so that the next transporter tries to register again.
				BCReceiver = null;
				e.printStackTrace();
			}
		}
	}

	public static SkyCmdTransporterIPC getInstance() {
		if(theInstance == null){
			theInstance = new SkyCmdTransporterIPC();
		}
		return theInstance;
	}

	public ICmdReceiver.Stub getIPCReceiver() {
		return ipcReceiver;
	}

	@Override
	public void setReceiver(SkyCmdReceiver receiver) {
		ipcReceiver.setReceiver(receiver);
	}
	

	class SkyBoardcastCmdReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing source extra reads as -1, the same value as SKY_INVALID_TRANSPORTER_ID.
			int source = intent.getIntExtra("source", -1);
			byte[] cmdheader = intent.getByteArrayExtra("cmdheader");
			byte[] data = intent.getByteArrayExtra("cmdbody");

			// A broadcast without header bytes is dropped; a missing body becomes an empty array
			// before it is handed on.
			if (cmdheader == null || cmdheader.length <= 0)
				return;

			if (data == null)
				data = new byte[0];

			if (cmdReceiver != null)
				cmdReceiver.onReceive(source, cmdheader, data);
		}
	}

	public class SkyCmdIPCReceiver extends ICmdReceiver.Stub
	{
		public void setReceiver(SkyCmdReceiver receiver) {
			// Writes the outer class's cmdReceiver field, so the broadcast receiver and this stub
			// share one receiver.
			cmdReceiver = receiver;
		}
		
		@Override
		public void onReceive(int source, byte[] cmdheader, byte[] data)
				throws RemoteException {
			if (cmdReceiver != null) {
				cmdReceiver.onReceive(source, cmdheader, data);
			}
		}

		@Override
		public byte[] onReceiveSync(int source, byte[] cmdheader, byte[] data)
				throws RemoteException {

			if (cmdReceiver != null) {
				SkyCmdByte b = cmdReceiver.onReceiveSync(source, cmdheader, data);
				if (b != null) {
					return ParcelableUtil.marshall(b);
				}
			}
			// An empty array means no result, and sendWithAck below turns a zero-length reply into
			// null.
			return new byte[0];
		}

	}

	@Override
	public void send(int targetTransporterid, byte[] inheader, byte[] inbody) {

		// Without a bound service the send is dropped without notice.
		if(SkyContext.getIPCService() == null)
			return;

		if(inbody == null){
			inbody = new byte[0];
		}

		try {
			SkyContext.getIPCService().send(targetTransporterid, inheader, inbody);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void broadcast(byte[] header, byte[] body) {
		Intent intent = new Intent();
		intent.setAction(SERVICE_BROADCAST_ACTION);
		// The sender's transport id travels in the extras and becomes the source that receivers
		// see.
		intent.putExtra("source", transporterID);
		intent.putExtra("cmdheader", header);
		intent.putExtra("cmdbody", body);
		SkyContext.context.sendBroadcast(intent, SERVICE_BROADCAST_PERMISSION);
	}

	@Override
	public SkyCmdByte sendWithAck(int targetTransporterid, byte[] inheader,
			byte[] inbody) {

		if(SkyContext.getIPCService() == null)
			return null;

		try {
			if(inbody == null){
				inbody = new byte[0];
			}
			
			byte[] recbyte = SkyContext.getIPCService().sendWithAck(
					targetTransporterid, inheader, inbody);

			// Non-empty bytes are parsed back into a SkyCmdByte through its CREATOR, mirroring
			// marshall in onReceiveSync.
			if (recbyte.length > 0) {
				SkyCmdByte b = ParcelableUtil.unmarshall(recbyte, SkyCmdByte.CREATOR);
				return b;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void onDestroy() {
		try {
			// Clearing theInstance makes the next getInstance build a new transporter with a fresh
			// stub and register the broadcast receiver again.
			SkyContext.context.unregisterReceiver(BCReceiver);
			// Cleared so that the next transporter registers its receiver again.
			BCReceiver = null;
			if (theInstance != null) {
				theInstance = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getTransportId() {
		return transporterID;
	}
}
