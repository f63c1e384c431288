/*
 * Write side of the key-value format: values go in by key, one method per type, and toString
 * returns the text a SkyKeyValueReader reads.
 */
package com.obbetia.framework.skysdk.util;

import java.util.List;

public interface SkyKeyValueWriter {
	public boolean write(String key, String value);
	public boolean write(String key, byte[] data);
	public boolean write(String key, List<String> list);
	
	public String toString();
	public boolean toFile(String fileName);
}
