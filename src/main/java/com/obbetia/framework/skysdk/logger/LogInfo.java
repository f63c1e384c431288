package com.obbetia.framework.skysdk.logger;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One log line: an optional tag, the message and the time it was made. toString() is the line
 * that appenders write, e.g. "2026-01-02 03:04:05.678 tag: message".
 */
public class LogInfo {
	public final String tag;
	public final String message;
	public final long time;

	public LogInfo(String tag, String message) {
		this.tag = tag;
		this.message = message;
		this.time = System.currentTimeMillis();
	}

	@Override
	public String toString() {
		String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(time));
		return when + " " + (tag != null ? tag + ": " : "") + message;
	}
}
