/*
 * Keeps each day's analytics in a log file, using a lazily created singleton. Every page or event
 * call loads today's model from that file, or builds a fresh one, updates its event model and
 * saves it back. init launches GLActivity to collect GPU data, saves the current model and uploads
 * the files of earlier days. An uploaded file is deleted only when the server replies with JSON
 * whose "return" field is "success".
 */
package com.lordalia.analysis.handle;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lordalia.analysis.Analysis;
import com.lordalia.analysis.GLActivity;
import com.lordalia.analysis.model.AnalysisModel;
import com.lordalia.analysis.model.EventModel;
import com.lordalia.analysis.net.AnalysiTaskCallback;
import com.lordalia.analysis.net.impl.AnalsiApi;
import com.lordalia.analysis.utils.ALOG;
import com.lordalia.analysis.utils.AnalysiUtils;
import com.lordalia.paylib.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class AnalysisHandler {

	private static AnalysisHandler mInstance;
	private Context mAppContext;

	/**
	 * Creates a new instance of AnalysisHandler.
	 */
	private AnalysisHandler(Context context) {
		super();
		mAppContext = context;
	}

	/**
	 * Only the context from the first call is stored; contexts passed on later calls are ignored.
	 */
	public static AnalysisHandler getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new AnalysisHandler(context);
		}
		return mInstance;
	}

	/**
	 * Analysis runs this on its background thread. The activity start is posted to Analysis's
	 * handler, while the save and the upload stay on the current thread.
	 */
	public void init() {
		if (ALOG.DEBUG)
			ALOG.CC("---AnalysisHandler.init ");

		Analysis.getHandler().post(new Runnable() {
			@Override
			public void run() {
				mAppContext.startActivity(new Intent(mAppContext, GLActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});

		getCurrentDateAnalysisModel().saveToFile(mAppContext, null);
		sendAnalysis();
	}

	/**
	 * GLActivity calls this from its renderer callback. The GPU fields are written and saved only
	 * when the model, device_info and gpu_info are all non-null; otherwise the values are
	 * discarded.
	 */
	public void onGetGpuInfo(String gl_renderer, String gl_vendor, String gl_version, String gl_extensions) {
		
		AnalysisModel analysisModel = getCurrentDateAnalysisModel();
		if (analysisModel != null && analysisModel.device_info != null && analysisModel.device_info.gpu_info != null) {
			analysisModel.device_info.gpu_info.gl_renderer = gl_renderer;
			analysisModel.device_info.gpu_info.gl_vendor = gl_vendor;
			analysisModel.device_info.gpu_info.gl_version = gl_version;
			analysisModel.device_info.gpu_info.gl_extensions = gl_extensions;

			analysisModel.saveToFile(mAppContext, null);
		}
	}

	/**
	 * Each page or event call does a full read, parse, update and write of today's file. No model
	 * is cached between calls.
	 */
	public void pageStart(String pageName) {
		AnalysisModel analysisModel = getCurrentDateAnalysisModel();
		EventModel eventModel = analysisModel.getEventModel(mAppContext);
		eventModel.onPageStart(pageName);
		analysisModel.saveToFile(mAppContext, null);
	}

	public void pageEnd(String pageName) {
		AnalysisModel analysisModel = getCurrentDateAnalysisModel();
		EventModel eventModel = analysisModel.getEventModel(mAppContext);
		eventModel.onPageEnd(pageName);
		analysisModel.saveToFile(mAppContext, null);
	}

	public void addEvent(String name) {
		AnalysisModel analysisModel = getCurrentDateAnalysisModel();
		EventModel eventModel = analysisModel.getEventModel(mAppContext);
		eventModel.event(name);
		analysisModel.saveToFile(mAppContext, null);
	}

	public void addEvent(String name, String desc) {
		AnalysisModel analysisModel = getCurrentDateAnalysisModel();
		EventModel eventModel = analysisModel.getEventModel(mAppContext);
		eventModel.event(name, desc);
		analysisModel.saveToFile(mAppContext, null);
	}

	public void addEvent(String name, String desc, HashMap<String, String> params) {
		AnalysisModel analysisModel = getCurrentDateAnalysisModel();
		EventModel eventModel = analysisModel.getEventModel(mAppContext);
		eventModel.event(name, desc, params);
		analysisModel.saveToFile(mAppContext, null);
	}

	/**
	 * Looks in the log directory for a file named getAnalysisLogName(). If that file is missing,
	 * empty, or its JSON cannot be parsed, a fresh model is returned, and the next save replaces
	 * the file's old content.
	 */
	AnalysisModel getCurrentDateAnalysisModel() {
		File exDir = new File(AnalysisModel.getAnalysisLogDir(mAppContext));
		File exFile = null;
		if (exDir.exists()) {
			File[] exFiles = exDir.listFiles();
			for (int i = 0; i < exFiles.length; i++) {
				File f = exFiles[i];
				if (f.getName().equals(AnalysisModel.getAnalysisLogName())) {
					exFile = f;
					break;
				}
			}
		}

		if (null != exFile) {
			String info = getFileContent(exFile);
			if (ALOG.DEBUG) ALOG.CC("content : " + info);
			if (TextUtils.isEmpty(info)) {
				return new AnalysisModel(mAppContext);
			} else {
				AnalysisModel am = AnalysisModel.getInstanceFromJson(info);
				if (null == am) {
					ALOG.CC("getCurrentDateAnalysisModel File info : " + exFile.getName());
					return new AnalysisModel(mAppContext);
				}
				return am;
			}
		} else {
			return new AnalysisModel(mAppContext);
		}

	}

	private void sendAnalysis() {
		// With no network, nothing is uploaded and the files stay for the next init.
		if (!NetworkUtils.hasNetwork(mAppContext)) {
			return;
		}
		File exDir = new File(AnalysisModel.getAnalysisLogDir(mAppContext));
		if (!exDir.exists()) {
			exDir.mkdirs();
		}

		File[] exFiles = exDir.listFiles();

		if (ALOG.DEBUG) {
			ALOG.CC("UncaughtExceptionHandler.sendException exFileSize:" + exFiles.length);
		}

		for (int i = 0; i < exFiles.length; i++) {
			final File file = exFiles[i];

			// the current day's log is still being written, skip it
			if (file.getName().equals(AnalysisModel.getAnalysisLogName())) {
				continue;
			}

			// The file text is URL-encoded as UTF-8 and then zipped with AnalysiUtils.zip before
			// being passed to postAnalysisLog.
			String info = getFileContent(file);

			byte[] array = null;
			try {
				array = AnalysiUtils.zip(URLEncoder.encode(info, "UTF-8"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// One request is made per earlier-day file, and each callback acts only on its own
			// file.
			AnalsiApi.getInstance(mAppContext).postAnalysisLog(array, new AnalysiTaskCallback<String>() {
				@Override
				public void onSuccess(String t) {
					if (ALOG.DEBUG) ALOG.CC("AnalysisHandler.sendAnalysis onSuccess:" + t);
					try {
						JSONObject jsonObj = new JSONObject(t);
						boolean del = false;
						// Any other reply, a JSON parse failure, or onError leaves the file in
						// place, so it is sent again on a later init.
						if (jsonObj.optString("return").equals("success")) {
							del = file.delete();
						}
						if (ALOG.DEBUG) ALOG.CC("AnalysisHandler.sendAnalysis del:" + del);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(int errorNum) {
					if (ALOG.DEBUG) ALOG.CC("AnalysisHandler.sendAnalysis onError:" + errorNum);
				}
			});
		}
	}

	/**
	 * Reads line by line and joins the lines with no separators, so the line breaks are dropped.
	 * It returns null if opening or reading fails.
	 */
	private String getFileContent(File file) {
		String content = null;
		InputStreamReader reader = null;
		BufferedReader br = null;
		try {
			reader = new InputStreamReader(new FileInputStream(file));
			br = new BufferedReader(reader);
			StringBuffer sb = new StringBuffer();
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			content = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					// Both the reader and the buffered reader are closed, and each close failure
					// is caught on its own.
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return content;
	}

}
