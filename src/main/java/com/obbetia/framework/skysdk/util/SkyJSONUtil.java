package com.obbetia.framework.skysdk.util;

import com.google.gson.Gson;

/**
 * JSON text from objects and back, through Gson.
 */
public class SkyJSONUtil {
	private static SkyJSONUtil instance = null;
	private final Gson gson = new Gson();

	public static synchronized SkyJSONUtil getInstance() {
		if (instance == null) {
			instance = new SkyJSONUtil();
		}
		return instance;
	}

	public String compile(Object object) {
		return gson.toJson(object);
	}

	/**
	 * Returns null when the text is not JSON of that shape.
	 */
	public <T> T parseObject(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
