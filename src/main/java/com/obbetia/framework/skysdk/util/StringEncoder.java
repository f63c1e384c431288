/*
 * Works on a string's characters taken as ISO-8859-1 bytes. isUTF8 checks whether those bytes form
 * a run of UTF-8 sequences of one to five bytes. convertString decodes the same bytes in a chosen
 * encoding. Both methods cast their argument to String, so any other CharSequence throws
 * ClassCastException.
 */
package com.obbetia.framework.skysdk.util;

import java.io.UnsupportedEncodingException;

public class StringEncoder {

	/**
	 * Returns true only when the walk reaches the end of the bytes, so an empty string gives true.
	 * For example, "Ã©" yields bytes C3 A9: C3 is a two-byte lead and A9 is a continuation byte,
	 * so i becomes 2 and the result is true.
	 */
	public static boolean isUTF8(CharSequence charSequence) {

		boolean result = false;

		byte[] bs = null;
		try {
			bs = ((String) charSequence).getBytes("ISO-8859-1");
			// walk the bytes as UTF-8 sequences; stop at the first invalid one
			int i = 0;
			while (i < bs.length) {
				// Casting the byte to char sign-extends it, but the masks only test the low eight
				// bits, so the checks still work.
				char tmp = (char) bs[i];
				if ((tmp & 0x80) == 0)
					i++;
				else if ((tmp & 0xE0) == 0xC0) {
					if (bs.length - i >= 2
							&& ((bs[i + 1]) & 0xC0) == 0x80) {
						i += 2;
					} else {
						break;
					}
				} else if ((tmp & 0xF0) == 0xE0) {
					if (bs.length - i >= 3
							&& ((bs[i + 1]) & 0xC0) == 0x80 && ((bs[i + 2]) & 0xC0) == 0x80) {
						i += 3;
					} else {
						break;
					}
				} else if ((tmp & 0xF8) == 0xF0) {
					if (bs.length - i >= 4
							&& ((bs[i + 1]) & 0xC0) == 0x80
							&& ((bs[i + 2]) & 0xC0) == 0x80
							&& ((bs[i + 3]) & 0xC0) == 0x80) {
						i += 4;
					} else {
						break;
					}
				} else if ((tmp & 0xFC) == 0xF8) {
					if (bs.length - i >= 5
							&& ((bs[i + 1]) & 0xC0) == 0x80
							&& ((bs[i + 2]) & 0xC0) == 0x80
							&& ((bs[i + 3]) & 0xC0) == 0x80
							&& ((bs[i + 4]) & 0xC0) == 0x80) {
						i += 5;
					} else {
						break;
					}
				} else {
					break;
				}
			}
			// A break leaves i below the length, which gives false.
			if (i >= bs.length) {
				result = true;
			}

		} catch (UnsupportedEncodingException e) {

		}

		return result;
	}

	/**
	 * Decodes the string's ISO-8859-1 bytes with targetEncoding, so "Ã©" converted to "UTF-8"
	 * gives "é". If the encoding name is unsupported, the input is returned unchanged.
	 */
	public static String convertString(CharSequence charSequence, String targetEncoding) {
		String result = (String) charSequence;
		try {

			result = new String(((String) charSequence).getBytes("ISO-8859-1"),
					targetEncoding);
		} catch (UnsupportedEncodingException e) {
			result = (String) charSequence;
		}
		return result;
	}

}
