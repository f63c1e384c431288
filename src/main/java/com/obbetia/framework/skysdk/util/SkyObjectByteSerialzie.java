package com.obbetia.framework.skysdk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable objects to bytes with Java serialization, and back.
 */
public class SkyObjectByteSerialzie {
	public static byte[] toBytes(Serializable object) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(object);
			out.close();
			return bos.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Returns null when the bytes hold no object of that class.
	 */
	public static <T> T toObject(byte[] bytes, Class<T> clazz) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			return clazz.cast(in.readObject());
		} catch (Exception e) {
			return null;
		}
	}
}
