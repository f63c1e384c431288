/*
 * Robolectric tests for the plug-in manager's life cycle. A manager subclass points loading at a
 * temporary folder holding a fake .apk, names the class to load, and appends each hook it receives
 * to events, so the list order shows the order of the hooks. The tests cover load, then the
 * plug-in's init callback, then the all-loaded hook. They also cover a release whose exception is
 * reported while the release still finishes, a failed load of an unknown class, and loading again
 * after a release.
 */
package com.obbetia.framework.skysdk.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric's JVM cannot run dex code, so the plug-in class that the DexClassLoader loads for the
 * plug-in file comes through its parent, the app's class loader.
 */
@RunWith(RobolectricTestRunner.class)
public class SkyPluginManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * init calls back "ready" with the context's package name; release records itself and then
	 * throws, so the manager's release-exception hook runs.
	 */
	public static class EchoPlugin extends SkyPlugin {
		/**
		 * Static because the manager creates the plug-in instance, so the test can only see it
		 * through the class; the first test clears it.
		 */
		static final List<String> released = new ArrayList<String>();

		@Override
		protected void init() throws SkyPluginException {
			SkyPluginParam param = new SkyPluginParam();
			param.add("ctx", mContext.getPackageName());
			callback("ready", param);
		}

		@Override
		public String getName() {
			return "echo";
		}

		@Override
		public int getVersion() {
			return 1;
		}

		@Override
		public void release() throws SkyPluginException {
			released.add(getName());
			throw new SkyPluginException("released with a warning");
		}

		@Override
		public SkyPluginParam setConfig(String cmd, SkyPluginParam param) {
			return param;
		}

		@Override
		public SkyPluginParam getConfig(String cmd, SkyPluginParam param) {
			return param;
		}
	}

	/**
	 * Not static, so that filepath can read this test's temporary folder.
	 */
	class Manager extends SkyPluginManager {
		final List<String> events = new ArrayList<String>();
		/**
		 * The latch waits for the single asynchronous release; the semaphore counts all-loaded
		 * hooks, so each repeated load can be waited on.
		 */
		final CountDownLatch released = new CountDownLatch(1);
		final Semaphore loaded = new Semaphore(0);
		/**
		 * Not final, so a test can point it at a class that does not exist.
		 */
		String className = EchoPlugin.class.getName();

		Manager() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public SkyPluginParam onPluginCallback(SkyPlugin plugin, String cmd, SkyPluginParam param) {
			events.add(plugin.getName() + ":" + cmd + ":" + param.get("ctx", String.class));
			return null;
		}

		@Override
		public boolean ready() {
			return true;
		}

		@Override
		protected void onPluginLoadedException(String filepath, Exception e) {
			events.add("load failed " + new File(filepath).getName());
		}

		@Override
		protected void onPluginReleasedException(SkyPlugin p, SkyPluginException e) {
			events.add("release failed " + e.getMessage());
		}

		@Override
		protected void onPluginAllLoaded(List<SkyPlugin> list) {
			events.add("loaded " + list.size());
			loaded.release();
		}

		@Override
		protected void onPluginAllReleased() {
			released.countDown();
		}

		@Override
		protected String filepath() {
			return folder.getRoot().getPath() + "/";
		}

		@Override
		protected String pluginClassName() {
			return className;
		}
	}

	@Test
	public void loadsCallsBackAndReleasesPlugin() throws Exception {
		EchoPlugin.released.clear();
		// The file's name reaches the load-failure hook, as the broken.apk test checks.
		Files.write(new File(folder.getRoot(), "echo.apk").toPath(), new byte[] { 'P', 'K' });
		Manager manager = new Manager();

		// loadSync has run the init callback and the all-loaded hook by the time it returns, so
		// events already holds both entries.
		assertTrue(manager.loadSync());
		assertEquals("echo:ready:" + RuntimeEnvironment.getApplication().getPackageName(), manager.events.get(0));
		assertEquals("loaded 1", manager.events.get(1));

		// release returns at once and finishes later, hence the latch; the plug-in's exception is
		// reported, but the all-released hook still runs.
		assertTrue(manager.release());
		assertTrue(manager.released.await(5, TimeUnit.SECONDS));
		assertEquals("release failed released with a warning", manager.events.get(2));
		assertEquals(1, EchoPlugin.released.size());
		// With nothing loaded any more, a second release gives false.
		assertFalse(manager.release());
	}

	@Test
	public void missingPluginClassStopsLoading() throws Exception {
		Files.write(new File(folder.getRoot(), "broken.apk").toPath(), new byte[] { 'P', 'K' });
		Manager manager = new Manager();
		manager.className = "no.such.Plugin";

		assertFalse(manager.loadSync());
		assertEquals("load failed broken.apk", manager.events.get(0));
		// A failed load leaves nothing to release.
		assertFalse(manager.release());
	}

	@Test
	public void loadOnItsOwnThreadRunsAgainAfterRelease() throws Exception {
		Files.write(new File(folder.getRoot(), "echo.apk").toPath(), new byte[] { 'P', 'K' });
		Manager manager = new Manager();
		// load returns before loading is done, so the test waits on the semaphore.
		assertTrue(manager.load());
		assertTrue(manager.loaded.tryAcquire(5, TimeUnit.SECONDS));
		assertTrue(manager.release());
		assertTrue(manager.released.await(5, TimeUnit.SECONDS));
		boolean again = false;
		// load is called again each round until an all-loaded permit shows up, for up to 50 rounds
		// of 100 ms; the return value of load is not checked.
		for (int i = 0; i < 50 && !again; i++) {
			manager.load();
			again = manager.loaded.tryAcquire(100, TimeUnit.MILLISECONDS);
		}
		assertTrue(again);
	}
}
