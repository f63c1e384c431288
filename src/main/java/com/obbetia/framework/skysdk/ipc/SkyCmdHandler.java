package com.obbetia.framework.skysdk.ipc;

import com.obbetia.framework.skysdk.schema.SkyCmdByte;
import com.obbetia.framework.skysdk.schema.SkyCmdHeader;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a module's commands through its transporter and hands the commands it receives to the
 * listener, whose reply goes back to the sender when the sender waits for one. A reply to a
 * command sent with an ack goes to that command's SkyCmdResListener instead.
 */
public class SkyCmdHandler implements SkyCmdTransporter.SkyCmdReceiver {

	public interface SkyCmdHandlerListener {
		/**
		 * Returns the reply to the command, or null for none.
		 */
		SkyCmd onHandler(SkyCmd command);
	}

	public interface SkyCmdResListener {
		void onResult(SkyCmd ack);
	}

	private final SkyCmdTransporter transporter;
	private SkyCmdHandlerListener listener = null;
	/** Waiting result listeners, by target path (without query) and command name. */
	private final Map<String, SkyCmdResListener> pending = new HashMap<String, SkyCmdResListener>();

	public SkyCmdHandler(int transportId) {
		transporter = SkyCmdTransporterFactory.createTransporter(transportId);
		transporter.setReceiver(this);
	}

	public void setListener(SkyCmdHandlerListener listener) {
		this.listener = listener;
	}

	public int getTransportId() {
		return transporter.getTransportId();
	}

	private static String replyKey(String path, String cmd) {
		int query = path == null ? -1 : path.indexOf('?');
		return (query < 0 ? path : path.substring(0, query)) + "#" + cmd;
	}

	public void sendCommand(int target, SkyCmd command, SkyCmdResListener resListener) {
		SkyCmdHeader header = command.getCmdHeader();
		if (header.isNeedAck() && resListener != null) {
			synchronized (pending) {
				pending.put(replyKey(header.getTo(), header.getCmd()), resListener);
			}
		}
		transporter.send(target, header.toBytes(), command.getCmdBody());
	}

	/**
	 * Waits for the target's reply; null when there is none.
	 */
	public SkyCmd execCommand(int target, SkyCmd command) {
		SkyCmdByte reply = transporter.sendWithAck(target, command.getCmdHeader().toBytes(), command.getCmdBody());
		if (reply == null) {
			return null;
		}
		return new SkyCmd(SkyCmdHeader.fromBytes(reply.getHeader()), reply.getBody());
	}

	public void broadcast(SkyCmd command) {
		transporter.broadcast(command.getCmdHeader().toBytes(), command.getCmdBody());
	}

	public void onDestory() {
		transporter.onDestroy();
	}

	@Override
	public void onReceive(int from, byte[] headerBytes, byte[] body) {
		SkyCmdHeader header = SkyCmdHeader.fromBytes(headerBytes);
		if (header == null) {
			return;
		}
		SkyCmd command = new SkyCmd(header, body);
		if (!header.isNeedAck()) {
			SkyCmdResListener resListener;
			synchronized (pending) {
				resListener = pending.remove(replyKey(header.getFrom(), header.getCmd()));
			}
			if (resListener != null) {
				resListener.onResult(command);
				return;
			}
		}
		SkyCmd reply = listener == null ? null : listener.onHandler(command);
		if (reply != null && header.isNeedAck()) {
			transporter.send(from, reply.getCmdHeader().toBytes(), reply.getCmdBody());
		}
	}

	@Override
	public SkyCmdByte onReceiveSync(int from, byte[] headerBytes, byte[] body) {
		SkyCmdHeader header = SkyCmdHeader.fromBytes(headerBytes);
		if (header == null || listener == null) {
			return null;
		}
		SkyCmd reply = listener.onHandler(new SkyCmd(header, body));
		return reply == null ? null : new SkyCmdByte(reply.getCmdHeader().toBytes(), reply.getCmdBody());
	}
}
