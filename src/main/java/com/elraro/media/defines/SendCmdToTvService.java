package com.elraro.media.defines;

import com.elraro.media.api.Log;
import com.obbetia.framework.skysdk.ipc.SkyApplication;
import com.obbetia.framework.skysdk.ipc.SkyCmdURI;
import com.obbetia.framework.skysdk.util.SkyJSONUtil;

/**
 * Commands from the media API to the TV service.
 */
public class SendCmdToTvService {
	public static final String TV_SERVICE_CMD = "elraro://com.elraro.tvservice/com.elraro.tvservice.TvService?cmd=";

	/**
	 * Sends the param as JSON with the res_conflict command and waits until the TV service has
	 * freed what the new player or app needs.
	 */
	public static void resourceConflictSolve(SkyApplication.SkyCmdConnectorListener listener,
			SystemApiParamResConflict param) {
		try {
			SkyCmdURI uri = new SkyCmdURI(TV_SERVICE_CMD + "res_conflict");
			SkyApplication.getApplication().execCommand(listener, uri,
					SkyJSONUtil.getInstance().compile(param).getBytes("UTF-8"));
		} catch (Exception e) {
			Log.e("SendCmdToTvService", "resource conflict not sent: " + e);
		}
	}
}
