package com.obbetia.framework.skysdk.util;

/**
 * Standard Base64 (RFC 4648, with padding) through java.util.Base64, so it also runs on a plain
 * JVM.
 */
public class Base64 {
	public static String encodeToString(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] decode(String data) {
		return java.util.Base64.getDecoder().decode(data);
	}

	public static byte[] decode(byte[] data) {
		return java.util.Base64.getDecoder().decode(data);
	}
}
