package com.lordalia.analysis.utils;

import com.obbetia.framework.skysdk.util.SkyZipper;

import java.nio.charset.StandardCharsets;

public class AnalysiUtils {
	/**
	 * Gzip of the text's UTF-8 bytes.
	 */
	public static byte[] zip(String text) {
		return SkyZipper.zip(text.getBytes(StandardCharsets.UTF_8));
	}
}
