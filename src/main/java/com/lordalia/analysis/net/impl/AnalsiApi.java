package com.lordalia.analysis.net.impl;

import android.content.Context;

import com.lordalia.analysis.net.AnalysiTaskCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Requests to the analytics server, whose base address is the system property SERVER_PROPERTY
 * (e.g. -Dlordalia.analysis.server=http://127.0.0.1:8090). Requests run on the calling thread, so
 * callers keep them off the main thread.
 */
public class AnalsiApi {
	public static final String SERVER_PROPERTY = "lordalia.analysis.server";
	/** onError code when the server cannot be reached or is not set. */
	public static final int NETWORK_ERROR = -1;

	private static AnalsiApi mInstance;

	public static synchronized AnalsiApi getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AnalsiApi();
		}
		return mInstance;
	}

	/**
	 * POSTs the zipped log to /log.
	 */
	public void postAnalysisLog(byte[] log, AnalysiTaskCallback<String> callback) {
		request("/log", log, callback);
	}

	/**
	 * GET of path, or POST of body when there is one; the reply text goes to onSuccess for a 2xx
	 * status and the status to onError otherwise.
	 */
	public void request(String path, byte[] body, AnalysiTaskCallback<String> callback) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.isEmpty()) {
			callback.onError(NETWORK_ERROR);
			return;
		}
		int status;
		String reply;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/octet-stream");
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			status = connection.getResponseCode();
			if (status / 100 != 2) {
				connection.disconnect();
				callback.onError(status);
				return;
			}
			reply = read(connection.getInputStream());
			connection.disconnect();
		} catch (IOException e) {
			callback.onError(NETWORK_ERROR);
			return;
		}
		callback.onSuccess(reply);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}
}
