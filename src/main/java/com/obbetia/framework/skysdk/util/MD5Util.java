package com.obbetia.framework.skysdk.util;

public class MD5Util {
	/**
	 * Lower-case hex MD5 of the text, as SkyMsgEncrypt computes it.
	 */
	public static String getMD5String(String text) {
		return new SkyMsgEncrypt().Encrypt(text, "MD5");
	}
}
