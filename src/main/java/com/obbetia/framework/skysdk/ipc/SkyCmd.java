package com.obbetia.framework.skysdk.ipc;

import com.obbetia.framework.skysdk.schema.SkyCmdHeader;

/**
 * One command or reply: its header and its body bytes (which may be null).
 */
public class SkyCmd {
	private final SkyCmdHeader header;
	private final byte[] body;

	public SkyCmd(SkyCmdHeader header, byte[] body) {
		this.header = header;
		this.body = body;
	}

	public SkyCmdHeader getCmdHeader() {
		return header;
	}

	public byte[] getCmdBody() {
		return body;
	}
}
