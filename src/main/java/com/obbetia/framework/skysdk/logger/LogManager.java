package com.obbetia.framework.skysdk.logger;

/**
 * Passes Logger's lines on to one appender. maxLines caps how many lines it passes on in all and
 * maxLength cuts longer messages to that many characters; -1 switches either limit off.
 */
public class LogManager {
	private final FileLogAppender appender;
	private final int maxLines;
	private final int maxLength;
	private int lines = 0;

	public LogManager(FileLogAppender appender, int maxLines, int maxLength) {
		this.appender = appender;
		this.maxLines = maxLines;
		this.maxLength = maxLength;
	}

	synchronized void log(char level, LogInfo info) {
		if (maxLines >= 0 && lines >= maxLines) {
			return;
		}
		lines++;
		if (maxLength >= 0 && info.message != null && info.message.length() > maxLength) {
			info = new LogInfo(info.tag, info.message.substring(0, maxLength));
		}
		switch (level) {
		case 'E':
			appender.logError(info);
			break;
		case 'W':
			appender.logWarning(info);
			break;
		case 'D':
			appender.logDebug(info);
			break;
		default:
			appender.logInfo(info);
			break;
		}
	}
}
