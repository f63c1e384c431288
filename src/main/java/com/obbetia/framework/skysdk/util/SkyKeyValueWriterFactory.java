/*
 * Always returns a new SkySimpleKeyValueWriter; rootName is not used.
 */
package com.obbetia.framework.skysdk.util;

public class SkyKeyValueWriterFactory {
	public static SkyKeyValueWriter createKeyValueWriter(String rootName) {
		return new SkySimpleKeyValueWriter();
	}
}
