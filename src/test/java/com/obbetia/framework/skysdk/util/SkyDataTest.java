/*
 * Plain JVM round-trip tests for SkyData through its text and byte forms. The values test
 * escaping: Chinese text, CR, LF and tab, XML special characters, list items holding a comma or
 * nothing, negative bytes and nested data. The file also checks the key-value writer and reader,
 * and runs several classes' main methods to check what they print.
 */
package com.obbetia.framework.skysdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Runs on the plain JVM, as the mains of these classes do. */
public class SkyDataTest {
	/**
	 * Built fresh on each call, so each round trip starts from a new object.
	 */
	private static SkyData sample() {
		SkyData nested = new SkyData();
		nested.add("inner", "deep <value> & \"quotes\"");
		SkyData data = new SkyData();
		data.add("name", "电视\r\n\ttext");
		data.add("count", 42);
		data.add("ratio", 1.5f);
		data.add("on", true);
		data.add("bytes", new byte[] { 0, -1, 127, -128 });
		// "a, b" and "" check that a comma inside an item and an empty item both come back intact.
		data.add("list", new java.util.ArrayList<String>(Arrays.asList("a, b", "", "c")));
		data.add("nested", nested);
		return data;
	}

	private static void assertSample(SkyData read) {
		assertEquals("电视\r\n\ttext", read.getString("name"));
		assertEquals(42, read.getInt("count"));
		assertEquals(1.5f, read.getFloat("ratio"), 0f);
		assertTrue(read.getBoolean("on"));
		assertArrayEquals(new byte[] { 0, -1, 127, -128 }, read.getBytes("bytes"));
		assertEquals(Arrays.asList("a, b", "", "c"), read.getStringList("list"));
		assertEquals("deep <value> & \"quotes\"", read.getSkyData("nested").getString("inner"));
		// A missing key reads as null, 0 or false by type, and getBytes on a string-valued key
		// gives null.
		assertNull(read.getString("missing"));
		assertEquals(0, read.getInt("missing"));
		assertFalse(read.getBoolean("missing"));
		assertNull(read.getBytes("name"));
	}

	@Test
	public void valuesSurviveTextAndBytes() {
		assertSample(new SkyData(sample().toString()));
		assertSample(new SkyData(sample().toBytes()));
		String text = sample().toString();
		// The byte and text forms carry the same text: parsing the bytes of toString, or calling
		// toBytes on parsed text, gives the original string back.
		assertEquals(text, new SkyData(text.getBytes()).toString());
		assertEquals(text, new String(new SkyData(text).toBytes()));
	}

	@Test
	public void keyValueWriterAndReaderRoundTrip() {
		SkyKeyValueWriter writer = SkyKeyValueWriterFactory.createKeyValueWriter("root");
		writer.write("k", "v1");
		// Writing the same key twice keeps the last value, so the reader returns "v2".
		writer.write("k", "v2");
		writer.write("list", Arrays.asList("x"));
		SkyKeyValueReader reader = SkyKeyValueReaderFactory.createKeyValueReader(writer.toString());
		assertEquals("v2", reader.readString("k"));
		assertEquals(Arrays.asList("x"), reader.readStringList("list"));
		// Asking for a list under a plain string key gives null.
		assertNull(reader.readStringList("k"));
		// Zipped, Base64-encoded text that is not XML parses to an empty SkyData instead of
		// throwing.
		assertNull(new SkyData(Base64.encodeToString(SkyZipper.zip("not xml".getBytes()))).getString("k"));
	}

	@Test
	public void mainsRunOnPlainJvm() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Output is captured as UTF-8 and System.out is restored in finally, even if one of the
		// mains throws.
		System.setOut(new PrintStream(captured, true, "UTF-8"));
		try {
			SkyData.main(new String[0]);
			SkyZipper.main(new String[0]);
			SkyStringUtil.main(new String[0]);
			SkySimpleKeyValueWriter.main(new String[0]);
			SkySimpleKeyValueReader.main(new String[0]);
			SkyDBContentValues.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = captured.toString("UTF-8");
		// Each check looks for one fragment from the printed output of the mains.
		assertTrue(text.contains("zipped size:"));
		assertTrue(text.contains("\nstring12549\n"));
		assertTrue(text.contains("[String1, String2, String3, String4]"));
		assertTrue(text.contains("col1='1111'"));
	}
}
