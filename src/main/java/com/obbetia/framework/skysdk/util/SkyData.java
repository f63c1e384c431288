/*
 * Holds typed key-value pairs and converts them to and from a compact encoded form. Values added
 * with add() live in values and keys. toString and toBytes write them with a SkyKeyValueWriter,
 * zip the text with SkyZipper, Base64-encode it and cache the result. The decoding constructors
 * run the reverse path into a SkyKeyValueReader and leave the map and key set null. Every getter
 * reads from the reader whenever one is present.
 */
package com.obbetia.framework.skysdk.util;

import com.obbetia.framework.skysdk.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SkyData implements Serializable {
	private static final long serialVersionUID = 7940965458028827706L;
	/**
	 * keys repeats the map's key set and fixes which entries are serialized; a repeated add
	 * replaces the value without duplicating the key.
	 */
	private HashMap<String, Object> values;
	private Set<String> keys;

	/**
	 * Non-null once a decode succeeds, after which getters ignore the map.
	 */
	private SkyKeyValueReader reader = null;
	/**
	 * Holds either the original encoded text or the cached output of toString.
	 */
	private String inputData = null;
	private byte[] inputByte = null;

	public SkyData() {
		values = new HashMap<String, Object>();
		keys = new HashSet<String>();
	}

	public SkyData(String data) {
		inputData = data;
		deserialize(data);
	}

	public SkyData(byte[] data) {
		inputByte = data;
		deserialize(inputByte);
	}

	public void deserialize(String data) {
		if (data == null) {
			return;
		}
		// Base64 decode, then unzip, then parse: the reverse of the toString steps. Called on an
		// instance built with add(), it replaces what the getters see.
		byte[] byteData = Base64.decode(data);
		byte[] unzippedData = SkyZipper.unzip(byteData);
		try {
			// Uses the default charset, matching the getBytes() calls used when encoding.
			String xmlData = new String(unzippedData);
			reader = SkyKeyValueReaderFactory.createKeyValueReader(xmlData);
		} catch (Exception e) {
			Logger.error(e.toString());
		}
	}

	public void deserialize(byte[] data) {
		if (data == null) {
			return;
		}
		byte[] byteData = Base64.decode(data);
		byte[] unzippedData = SkyZipper.unzip(byteData);
		try {
			String xmlData = new String(unzippedData);
			reader = SkyKeyValueReaderFactory.createKeyValueReader(xmlData);
		} catch (Exception e) {
			Logger.error(e.toString());
		}
	}
	/**
	 * A null key is ignored. The primitive is boxed and later read back through its toString, so
	 * add("n", 5) followed by getInt("n") parses "5".
	 */
	public void add(String key, int value) {
		if (key == null) {
			return;
		}
		values.put(key, value);
		keys.add(key);
	}
	public void add(String key, float value) {
		if (key == null) {
			return;
		}
		values.put(key, value);
		keys.add(key);
	}

	public void add(String key, String value) {
		if (key == null || value == null) {
			return;
		}
		values.put(key, value);
		keys.add(key);
	}

	/**
	 * The nested object's toString, its own encoded text, is what gets written, and getSkyData
	 * decodes that text back.
	 */
	public void add(String key, SkyData value) {
		if (key == null || value == null) {
			return;
		}
		values.put(key, value);
		keys.add(key);
	}

	public void add(String key, byte[] value) {
		if (key == null || value == null)
			return;
		values.put(key, value);
		keys.add(key);
	}

	public void add(String key, boolean value) {
		if (key == null)
			return;
		values.put(key, value);
		keys.add(key);
	}
	public void add(String key, List<String> value) {
		if (key == null || value == null) {
			return;
		}
		values.put(key, value);
		keys.add(key);
	}

	public String getString(String key) {
		String s = null;
		if (reader == null) {
			if (values != null) {
				Object obj = values.get(key);
				if (obj != null) {
					s = obj.toString();
				}
			}
		} else {
			s = reader.readString(key);
		}
		return s;
	}

	/**
	 * A missing key gives 0; a non-numeric stored value throws NumberFormatException.
	 */
	public int getInt(String key) throws NumberFormatException {
		int value = 0;
		String stringValue = getString(key);
		if (stringValue != null) {
			value = Integer.parseInt(stringValue);
		}
		return value;
	}

	public boolean getBoolean(String key) {
		boolean value = false;
		String stringValue = getString(key);
		if (stringValue != null) {
			// Gives true only for "true" in any case; a missing key or any other text gives false.
			value = Boolean.parseBoolean(stringValue);
		}
		return value;
	}

	public float getFloat(String key) throws NumberFormatException {
		float value = 0;
		String stringValue = getString(key);
		if (stringValue != null) {
			value = Float.parseFloat(stringValue);
		}
		return value;
	}

	/**
	 * Lists and byte arrays are only readable after decoding; on an instance filled by add() these
	 * return null.
	 */
	public List<String> getStringList(String key) {
		return reader == null ? null : reader.readStringList(key);
	}

	public byte[] getBytes(String key) {
		return reader == null ? null : reader.readBytes(key);
	}

	public SkyData getSkyData(String key) {
		String skyDataString = getString(key);
		return skyDataString == null ? null : new SkyData(skyDataString);
	}

	public String toString() {
		if (keys == null && inputData == null) // decoded from bytes
			inputData = new String(inputByte);
		if (inputData == null) {
			SkyKeyValueWriter writer = SkyKeyValueWriterFactory
					.createKeyValueWriter("SkyData");
			for (String key : keys) {
				// Matches by simple class name: byte arrays and java.util.ArrayList get their own
				// writer calls, while any other List is written as its toString text.
				if (values.get(key).getClass().getSimpleName().equals("byte[]")) {
					writer.write(key, (byte[]) values.get(key));
				} else if (values.get(key).getClass().getSimpleName()
						.equals("ArrayList")) {
					writer.write(key, (ArrayList<String>) values.get(key));
				} else {
					writer.write(key, values.get(key).toString());
				}
			}
			try {
				String writerStr = writer.toString();
				byte[] writerByte = writerStr.getBytes();
				byte[] writerByteZip = SkyZipper.zip(writerByte);
				// Cached, so add() calls after the first toString leave the returned text
				// unchanged.
				inputData = Base64.encodeToString(writerByteZip);
				return inputData;
			} catch (Exception e) {
				// Nothing is cached on failure, so a later call retries the encoding.
				return null;
			}
		} else {
			return inputData;
		}
	}

	/**
	 * Cached in inputByte, separately from the toString() cache. A call after more add()s returns
	 * the stale bytes, and a decoded instance returns its original input.
	 */
	public byte[] toBytes() {
		if (keys == null && inputByte == null) // decoded from text
			inputByte = inputData.getBytes();
		// Runs the same writer pass as toString but keeps its own cache, so calling both encodes
		// the data twice.
		if (inputByte == null) {
			SkyKeyValueWriter writer = SkyKeyValueWriterFactory
					.createKeyValueWriter("SkyData");
			for (String key : keys) {
				if (values.get(key).getClass().getSimpleName().equals("byte[]")) {
					writer.write(key, (byte[]) values.get(key));
				} else if (values.get(key).getClass().getSimpleName()
						.equals("ArrayList")) {
					writer.write(key, (ArrayList<String>) values.get(key));
				} else {
					writer.write(key, values.get(key).toString());
				}
			}
			try {
				String writerStr = writer.toString();
				byte[] writerByte = writerStr.getBytes();
				byte[] writerByteZip = SkyZipper.zip(writerByte);
				inputByte = Base64.encode(writerByteZip);
				return inputByte;
			} catch (Exception e) {
				return null;
			}
		} else {
			return inputByte;
		}
	}

	public static void main(String[] args) {
		long currentsecond = System.currentTimeMillis();
		SkyData data = new SkyData();
		// Encodes 10,000 string entries with toBytes, then times decoding them from those bytes.
		for (int i = 0; i < 10000; i++) {
			data.add("hello" + i, "你好");
		}
		byte[] databyte = data.toBytes();

		long serializesecond = System.currentTimeMillis();
		long duration = serializesecond - currentsecond;

		System.out.println("serialize second = " + duration);

		long currentsecond2 = System.currentTimeMillis();
		SkyData data2 = new SkyData(databyte);
		long currentsecond3 = System.currentTimeMillis();
		long desduration = currentsecond3 - currentsecond2;
		System.out.println("serialize second = " + desduration);
	}
}
