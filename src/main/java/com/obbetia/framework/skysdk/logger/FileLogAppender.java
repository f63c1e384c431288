package com.obbetia.framework.skysdk.logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Opens a new file named after the current time, with the given extension, in the folder path
 * (created when missing). Subclasses write their lines through writer.
 */
public abstract class FileLogAppender {
	protected BufferedWriter writer;

	public FileLogAppender(String path, String ext) throws IOException {
		File dir = new File(path);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create log folder " + path);
		}
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + "." + ext;
		writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(dir, name), true), "UTF-8"));
	}

	public abstract void logDebug(LogInfo msg);

	public abstract void logError(LogInfo msg);

	public abstract void logInfo(LogInfo msg);

	public abstract void logWarning(LogInfo msg);

	public abstract void logServer(LogInfo msg);
}
