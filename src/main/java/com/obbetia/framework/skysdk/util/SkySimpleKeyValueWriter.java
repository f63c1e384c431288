/*
 * Collects typed values into a SkyDataComposer and returns its text from toString, the form that
 * SkySimpleKeyValueReader accepts.
 */
package com.obbetia.framework.skysdk.util;

import java.util.ArrayList;
import java.util.List;

public class SkySimpleKeyValueWriter implements SkyKeyValueWriter {

	private SkyDataComposer composer = null;

	public SkySimpleKeyValueWriter() {
		composer = new SkyDataComposer();
	}

	@Override
	public boolean write(String key, String value) {
		// Every write reports success regardless of the key or value passed, since the composer's
		// outcome is not checked.
		composer.addValue(key, value);
		return true;
	}

	@Override
	public boolean write(String key, byte[] data) {
		composer.addValue(key, data);
		return true;
	}

	@Override
	public boolean write(String key, List<String> data) {
		composer.addValue(key, data);
		return true;
	}

	@Override
	public String toString() {
		return composer.toString();
	}

	@Override
	public boolean toFile(String fileName) {
		// Writes nothing and always reports failure.
		return false;
	}

	/**
	 * Builds a string, 100 bytes and a four-item list, then prints the text and how long toString
	 * took.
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
		System.out.println(writer.toString());
		System.out.println(System.currentTimeMillis() - begin + " ms");
	}
}
