/*
 * Hashes a string's default-charset bytes with a named MessageDigest algorithm and returns the
 * digest as lowercase hex, or null for an unknown algorithm name.
 */
package com.obbetia.framework.skysdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SkyMsgEncrypt {

	/**
	 * MD5/SHA1摘要算法，encName 为空时使用 MD5
	 */
	public String Encrypt(String strSrc, String encName) {
		MessageDigest md = null;
		String strDes = null;

		byte[] bt = strSrc.getBytes();
		try {
			if (encName == null || encName.equals("")) {
				encName = "MD5";
			}
			md = MessageDigest.getInstance(encName);
			md.update(bt);
			strDes = bytes2Hex(md.digest()); // to HexString
		} catch (NoSuchAlgorithmException e) {
			System.out.println("Invalid algorithm.\n" + e.getMessage());
			return null;
		}
		return strDes;
	}

	private String bytes2Hex(byte[] bts) {
		String des = "";
		String tmp = null;
		for (int i = 0; i < bts.length; i++) {
			// Masking with 0xFF makes the byte unsigned, and a single digit is zero-padded, so -1
			// becomes "ff" and 10 becomes "0a"; an MD5 digest gives 32 characters.
			tmp = (Integer.toHexString(bts[i] & 0xFF));
			if (tmp.length() == 1) {
				des += "0";
			}
			des += tmp;
		}
		return des;
	}

}
