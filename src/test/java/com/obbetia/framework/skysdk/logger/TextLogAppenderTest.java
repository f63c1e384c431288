/*
 * Plain JVM tests that Logger passes each call through a LogManager into a TextLogAppender, which
 * writes one .txt file in the given directory with one line per call, prefixed by a level letter.
 * They also check the manager's two limits on line count and line length. Logger holds its manager
 * statically, so tearDown clears it after each test.
 */
package com.obbetia.framework.skysdk.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs on the plain JVM, as TextLogAppender.main does. */
public class TextLogAppenderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void tearDown() {
		// Without this, the next test would log through a manager that still points at the
		// previous test's deleted folder.
		Logger.setManager(null);
	}

	private List<String> lines(File dir) throws Exception {
		File[] files = dir.listFiles();
		// The appender is expected to create exactly one file per run.
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".txt"));
		return Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8);
	}

	@Test
	public void loggerWritesEachLevelIntoTheFile() throws Exception {
		File dir = new File(folder.getRoot(), "log");
		// With -1 for both limits, all five lines are written in full.
		Logger.setManager(new LogManager(new TextLogAppender(dir.getPath()), -1, -1));

		Logger.info("This is info");
		Logger.error("This is a error");
		Logger.warning("This is warning");
		Logger.debug("This is debug");
		// The tagged form writes as "[E]" followed by "SkyZipper: zip data error".
		Logger.e("SkyZipper", "zip data error");

		List<String> lines = lines(dir);
		assertEquals(5, lines.size());
		assertTrue(lines.get(0).startsWith("[I]") && lines.get(0).endsWith(" This is info"));
		assertTrue(lines.get(1).startsWith("[E]") && lines.get(1).endsWith(" This is a error"));
		assertTrue(lines.get(2).startsWith("[W]"));
		assertTrue(lines.get(3).startsWith("[D]"));
		assertTrue(lines.get(4).startsWith("[E]") && lines.get(4).endsWith(" SkyZipper: zip data error"));
	}

	@Test
	public void managerLimitsLinesAndLength() throws Exception {
		File dir = folder.getRoot();
		// At most 2 lines of at most 5 characters: "abcdefgh" becomes "abcde", "xyz" stays whole,
		// and "dropped" is never written.
		Logger.setManager(new LogManager(new TextLogAppender(dir.getPath()), 2, 5));

		Logger.info("abcdefgh");
		Logger.info("xyz");
		Logger.info("dropped");

		List<String> lines = lines(dir);
		assertEquals(2, lines.size());
		assertTrue(lines.get(0).endsWith(" abcde"));
		assertTrue(lines.get(1).endsWith(" xyz"));
	}
}
