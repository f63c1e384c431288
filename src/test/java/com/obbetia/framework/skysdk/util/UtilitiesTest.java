/*
 * Plain JVM tests for the message digests, the UTF-8 byte check and conversion, string list
 * encoding, the zipper's handling of bad input, and the thread pool's behaviour before and after
 * shutdown.
 */
package com.obbetia.framework.skysdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Plain JVM: the utilities that need no Android classes. */
public class UtilitiesTest {
	@Test
	public void msgEncryptDigests() {
		SkyMsgEncrypt encrypt = new SkyMsgEncrypt();
		// A null algorithm gives MD5, matching the MD5 test vector for "abc"; "SHA-1" gives the
		// SHA-1 vector, and an unknown name gives null.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", encrypt.Encrypt("abc", null));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getMD5String("abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", encrypt.Encrypt("abc", "SHA-1"));
		assertNull(encrypt.Encrypt("abc", "NO-SUCH"));
	}

	/**
	 * Each int becomes a char with the same code, so the string carries raw byte values for isUTF8
	 * to inspect.
	 */
	private static String latin1(int... bytes) {
		StringBuilder sb = new StringBuilder();
		for (int b : bytes) {
			sb.append((char) b);
		}
		return sb.toString();
	}

	@Test
	public void stringEncoderChecksUtf8Sequences() {
		assertTrue(StringEncoder.isUTF8(""));
		// Accepted: C3 A9 and the four-byte F0 9F 98 80, and also F9 followed by four continuation
		// bytes.
		assertTrue(StringEncoder.isUTF8(latin1(0xC3, 0xA9)));
		assertTrue(StringEncoder.isUTF8(latin1(0xF0, 0x9F, 0x98, 0x80)));
		assertTrue(StringEncoder.isUTF8(latin1(0xF9, 0x80, 0x80, 0x80, 0x80)));
		// Rejected: FC with four continuation bytes, a lone C3, and E4 B8 followed by 41, which is
		// not a continuation byte.
		assertFalse(StringEncoder.isUTF8(latin1(0xFC, 0x80, 0x80, 0x80, 0x80)));
		assertFalse(StringEncoder.isUTF8(latin1(0xC3)));
		assertFalse(StringEncoder.isUTF8(latin1(0xE4, 0xB8, 0x41)));
		// The chars are reread as bytes in the given charset, so C3 A9 becomes "é"; an unknown
		// charset returns the input unchanged.
		assertEquals("é", StringEncoder.convertString(latin1(0xC3, 0xA9), "UTF-8"));
		assertEquals("abc", StringEncoder.convertString("abc", "NO-SUCH"));
	}

	@Test
	public void stringListRoundTrip() {
		String encoded = SkyStringUtil.encodeStringList(Arrays.asList("one", "two", "three"));
		assertArrayEquals(new String[] { "one", "two", "three" }, SkyStringUtil.decodeStringList(encoded));
		// A zipped, Base64-encoded string that is not an encoded list decodes to null.
		assertNull(SkyStringUtil.decodeStringList(Base64.encodeToString(SkyZipper.zip("plain".getBytes()))));
		assertTrue(SkyStringUtil.isEmptyString("") && SkyStringUtil.isEmptyString(null));
	}

	@Test
	public void zipperHandlesBadInput() {
		assertNull(SkyZipper.zip(null));
		byte[] notGzip = { 1, 2, 3 };
		// Input that is not gzip comes back as the very same array.
		assertSame(notGzip, SkyZipper.unzip(notGzip));
		assertArrayEquals("text".getBytes(), SkyZipper.unzip(SkyZipper.zip("text".getBytes())));
	}

	@Test
	public void threadPoolRunsHandlersUntilShutdown() throws Exception {
		// Both -1 and 2 as the pool size must run all three handlers before shutdown.
		for (int size : new int[] { -1, 2 }) {
			SkyThreadPool pool = new SkyThreadPool(size);
			final CountDownLatch ran = new CountDownLatch(3);
			SkyThreadHandler handler = new SkyThreadHandler() {
				@Override
				public void run() {
					ran.countDown();
				}
			};
			for (int i = 0; i < 3; i++) {
				pool.addHandler(handler);
			}
			assertTrue(ran.await(5, TimeUnit.SECONDS));
			pool.shutdown();
			try {
				// After shutdown, addHandler throws RejectedExecutionException instead of queuing
				// the handler.
				pool.addHandler(handler);
				throw new AssertionError("pool accepted work after shutdown");
			} catch (RejectedExecutionException expected) {
				// shut down
			}
		}
	}
}
