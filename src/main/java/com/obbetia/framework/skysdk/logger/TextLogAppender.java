/*
 * Writes level-tagged lines to a text file opened by FileLogAppender and sends server-level
 * messages to LogToPush instead of the file. Each line is written, terminated and flushed in one
 * step, and main is a demo that logs four levels every 50 ms.
 */
package com.obbetia.framework.skysdk.logger;

import java.io.IOException;

public class TextLogAppender extends FileLogAppender {

	public TextLogAppender(String path) throws IOException {
		super(path, "txt");
	}

	private String logHeader(String logFlag) {
		return "[" + logFlag + "]";
	}

	/**
	 * Flushing after each line makes every entry reach the file at once. With no writer the line
	 * is dropped, and an IOException is printed and not rethrown.
	 */
	private void writeLine(String line) {
		if (writer != null) {
			try {
				writer.write(line);
				writer.newLine();
				writer.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void logDebug(LogInfo msg) {
		// Produces lines such as "[D]" followed by the message's string form.
		writeLine(logHeader("D") + msg);
	}

	@Override
	public void logError(LogInfo msg) {
		writeLine(logHeader("E") + msg);
	}

	@Override
	public void logInfo(LogInfo msg) {
		writeLine(logHeader("I") + msg);
	}

	@Override
	public void logWarning(LogInfo msg) {
		writeLine(logHeader("W") + msg);
	}

	@Override
	public void logServer(LogInfo msg) {
		// Falls back to the ClientBugSubmit tag when the message has no tag.
		if (msg.tag != null) {
			LogToPush.sendPush(msg.tag, msg.message);
		} else {
			LogToPush.sendPush("ClientBugSubmit", msg.message);
		}
	}

	public static void main(String[] args) {
		try {
			Logger.setManager(new LogManager(new TextLogAppender("./log"), -1,
					-1));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 1000 rounds with a 50 ms sleep each run for about 50 seconds.
		for (int i = 0; i < 1000; i++) {
			Logger.info("This is info");
			Logger.error("This is a error");
			Logger.warning("This is warning");
			Logger.debug("This is debug");
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
