/*
 * Always builds a SkySimpleKeyValueReader over the given source text.
 */
package com.obbetia.framework.skysdk.util;

public class SkyKeyValueReaderFactory {
	public static SkyKeyValueReader createKeyValueReader(String source) {
		return new SkySimpleKeyValueReader(source);
	}
}
