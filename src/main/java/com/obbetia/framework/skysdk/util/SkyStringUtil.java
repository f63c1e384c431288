/*
 * String helpers: an empty check, plus encoding a string list as Base64 of the zipped
 * List.toString() text, which is decoded back by splitting that text.
 */
package com.obbetia.framework.skysdk.util;

import java.util.ArrayList;
import java.util.List;

public class SkyStringUtil {
	public static boolean isEmptyString(String str) {
		// True for null or ""; whitespace-only text counts as non-empty.
		return str == null || str.equals("") ;
	}
	
	public static String encodeStringList(List<String> strList) {
		// Gives "[a, b]" for the items a and b; a null list throws NullPointerException here.
		String result = strList.toString();
		return Base64.encodeToString(SkyZipper.zip(result.getBytes()));
	}
	
	public static String[] decodeStringList(String str) {
		byte[] byteData = Base64.decode(str);
		String resultString = new String(SkyZipper.unzip(byteData));
		if (resultString.startsWith("[") && resultString.endsWith("]")) {
			// List.toString() separates with ", ", so "[a, b]" decodes to "a" and "b". Items
			// containing ", " split further, and "[]" gives one empty string.
			return resultString.substring(1, resultString.length() - 1).split(", ");
		} else {
			// Null when the unzipped text is not bracketed, as happens for text not made by
			// encodeStringList.
			return null;
		}
	}
	
	public static void main(String[] args) {
		ArrayList<String> tests = new ArrayList<String>();
		for ( int i = 0; i < 12550; i++) {
			tests.add("string" + i);
		}
		String encodedString = SkyStringUtil.encodeStringList(tests);
		System.out.println(encodedString.length());
		String[] decodedString = SkyStringUtil.decodeStringList(encodedString);
		for (String str: decodedString) {
			System.out.println(str);
		}
	}
}
