package com.obbetia.framework.skysdk.schema;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Addressing of one command: sender and target command paths, the command name, its priority, and
 * whether the sender waits for a reply or the command replaces a pending one. toBytes() is the form
 * that travels through the transporter; fromBytes() reads it back.
 */
public class SkyCmdHeader {
	private final String from;
	private final String to;
	private final String cmd;
	private final Priority priority;
	private final boolean needAck;
	private final boolean override;

	public SkyCmdHeader(String from, String to, String cmd, Priority priority, boolean needAck, boolean override) {
		this.from = from;
		this.to = to;
		this.cmd = cmd;
		this.priority = priority;
		this.needAck = needAck;
		this.override = override;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getCmd() {
		return cmd;
	}

	public boolean isNeedAck() {
		return needAck;
	}

	public byte[] toBytes() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			writeString(out, from);
			writeString(out, to);
			writeString(out, cmd);
			writeString(out, priority == null ? null : priority.name());
			out.writeBoolean(needAck);
			out.writeBoolean(override);
			out.flush();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns null for bytes that are not a header.
	 */
	public static SkyCmdHeader fromBytes(byte[] bytes) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
			String from = readString(in);
			String to = readString(in);
			String cmd = readString(in);
			String priority = readString(in);
			return new SkyCmdHeader(from, to, cmd, priority == null ? null : Priority.valueOf(priority),
					in.readBoolean(), in.readBoolean());
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	private static void writeString(DataOutputStream out, String s) throws IOException {
		out.writeBoolean(s != null);
		if (s != null) {
			out.writeUTF(s);
		}
	}

	private static String readString(DataInputStream in) throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}
}
