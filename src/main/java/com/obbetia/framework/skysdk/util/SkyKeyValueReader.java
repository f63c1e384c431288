/*
 * Read side of the key-value text format, with one getter per value type that SkyKeyValueWriter
 * can write.
 */
package com.obbetia.framework.skysdk.util;

import java.util.List;

public interface SkyKeyValueReader {
	public List<String> getKeys(String root);
	public String readString(String key);
	public byte[] readBytes(String key);
	public List<String> readStringList(String key);
}
