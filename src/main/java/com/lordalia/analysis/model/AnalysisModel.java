package com.lordalia.analysis.model;

import android.content.Context;
import android.os.Build;

import com.lordalia.analysis.Analysis;
import com.obbetia.framework.skysdk.util.SkyJSONUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The app's record of one day, kept as JSON in one file per day under getAnalysisLogDir and
 * uploaded on a later day.
 */
public class AnalysisModel {
	public static class GpuInfo {
		public String gl_renderer;
		public String gl_vendor;
		public String gl_version;
		public String gl_extensions;
	}

	public static class DeviceInfo {
		public String model = Build.MODEL;
		public String brand = Build.BRAND;
		public String os_version = Build.VERSION.RELEASE;
		public GpuInfo gpu_info = new GpuInfo();
	}

	public int sdk_version = Analysis.VERSION;
	public String app_id;
	public String channel;
	public String date;
	public DeviceInfo device_info = new DeviceInfo();
	public EventModel event_info = new EventModel();
	/** Stacks of the exceptions reported this day. */
	public List<String> exception_info = new ArrayList<String>();

	public AnalysisModel(Context context) {
		app_id = Analysis.getStvAppID();
		channel = Analysis.getChannel();
		date = today();
	}

	private static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/**
	 * Null when the text is not a record.
	 */
	public static AnalysisModel getInstanceFromJson(String json) {
		return SkyJSONUtil.getInstance().parseObject(json, AnalysisModel.class);
	}

	public static String getAnalysisLogDir(Context context) {
		return new File(context.getFilesDir(), "analysis").getPath();
	}

	public static String getAnalysisLogName() {
		return today() + ".log";
	}

	public EventModel getEventModel(Context context) {
		if (event_info == null) {
			event_info = new EventModel();
		}
		return event_info;
	}

	/**
	 * Writes the record as JSON into fileName under getAnalysisLogDir, or into today's file when
	 * fileName is null.
	 */
	public boolean saveToFile(Context context, String fileName) {
		File dir = new File(getAnalysisLogDir(context));
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return false;
		}
		File file = new File(dir, fileName != null ? fileName : getAnalysisLogName());
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			writer.write(SkyJSONUtil.getInstance().compile(this));
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
