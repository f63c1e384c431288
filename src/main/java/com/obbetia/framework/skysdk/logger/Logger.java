package com.obbetia.framework.skysdk.logger;

/**
 * Static log facade that needs no Android classes. Each line goes to the LogManager set with
 * setManager; with none set, it is printed to standard output.
 */
public class Logger {
	private static LogManager manager = null;

	public static void setManager(LogManager logManager) {
		manager = logManager;
	}

	public static void i(String msg) {
		log('I', null, msg);
	}

	public static void e(String tag, String msg) {
		log('E', tag, msg);
	}

	public static void info(String msg) {
		log('I', null, msg);
	}

	public static void error(String msg) {
		log('E', null, msg);
	}

	public static void warning(String msg) {
		log('W', null, msg);
	}

	public static void debug(String msg) {
		log('D', null, msg);
	}

	private static void log(char level, String tag, String msg) {
		LogInfo info = new LogInfo(tag, msg);
		LogManager current = manager;
		if (current == null) {
			System.out.println("[" + level + "]" + info);
		} else {
			current.log(level, info);
		}
	}
}
