package com.obbetia.framework.skysdk.logger;

import com.obbetia.framework.skysdk.ipc.SkyContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a server log line to the TV's log provider as an app log, to be submitted at once.
 */
public class LogToPush {
	public static boolean sendPush(String tag, String msg) {
		Map<String, String> message = new HashMap<String, String>();
		message.put("msg", msg);
		return SkyServerLogger.submitAppLog(SkyContext.context, null, SkyServerLogger.LOGTYPE.Error, tag, 0,
				message, true);
	}
}
