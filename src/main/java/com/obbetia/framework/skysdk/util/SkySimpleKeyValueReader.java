/*
 * Reads keys from serialized key-value text by delegating every lookup to one SkyDataDecomposer
 * built from the source. It takes the writer's plain text as is, with no zip or Base64 layer;
 * SkyData adds those layers around it.
 */
package com.obbetia.framework.skysdk.util;

import java.util.ArrayList;
import java.util.List;

public class SkySimpleKeyValueReader implements SkyKeyValueReader {

	private SkyDataDecomposer decomposer;

	public SkySimpleKeyValueReader(String source) {
		decomposer = new SkyDataDecomposer(source);
	}

	@Override
	public List<String> getKeys(String root) {
		// Always returns null, whatever root is passed.
		return null;
	}

	@Override
	public String readString(String key) {
		return decomposer.getStringValue(key);
	}

	@Override
	public byte[] readBytes(String key) {
		return decomposer.getBytesValue(key);
	}

	@Override
	public List<String> readStringList(String key) {
		return decomposer.getStringListValue(key);
	}

	/**
	 * Round trip: writes a string, the bytes 0 to 99 and a four-item list, then reads each back
	 * from the writer's text.
	 */
	public static void main(String[] args) {
		byte[] bytes = new byte[100];
		for (byte i = 0; i < bytes.length; i++) {
			bytes[i] = i;
		}

		List<String> stringTexts = new ArrayList<String>();
		stringTexts.add("String1");
		stringTexts.add("String2");
		stringTexts.add("String3");
		stringTexts.add("String4");

		SkyKeyValueWriter writer = new SkySimpleKeyValueWriter();
		writer.write("key", "value");
		writer.write("key1", bytes);

		writer.write("keyList", stringTexts);
		long begin = System.currentTimeMillis();
		String serializedString = writer.toString();
		System.out.println(serializedString);
		System.out.println(System.currentTimeMillis() - begin + " ms");

		SkyKeyValueReader reader = new SkySimpleKeyValueReader(
				serializedString);
		byte[] receivedBytes = reader.readBytes("key1");
		System.out.println(reader.readString("key"));
		System.out.println(reader.readStringList("keyList"));
		for (byte i = 0; i < receivedBytes.length; i++) {
			System.out.println(receivedBytes[i]);
		}
	}
}
