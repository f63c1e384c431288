/*
 * Tests that the general and apps properties classes merge a base config file with a product file,
 * with product values winning. They pick their root and read-write directories by OS version, keep
 * their defaults when files are missing or empty, and let system properties decide the OS version
 * check and debug mode. write records each directory and file it creates, outermost first, so
 * tearDown can delete them in reverse and then reload, leaving no config behind for later tests.
 */
package com.obbetia.framework.skysdk.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbetia.framework.skysdk.android.CoocaaOSTypeChecker;
import com.obbetia.framework.skysdk.util.DebugUtil;
import com.obbetia.framework.skysdk.util.SkyDB;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The properties classes read their files once, when they load; reload() runs that step again
 * after the files and the OS version are in place. The files go where the defaults point, so these
 * tests write under /skydir and /system/pcfg, and remove what they made.
 */
@RunWith(RobolectricTestRunner.class)
public class PropertiesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Holds created paths in creation order: parent directories before the files inside them.
	 */
	private final List<File> made = new ArrayList<File>();

	private void write(String path, String xml) throws Exception {
		File file = new File(path);
		File dir = file.getParentFile();
		List<File> dirs = new ArrayList<File>();
		// Walks up to the first existing ancestor, inserting at the front; with only / present,
		// /skydir/config/product gives /skydir, /skydir/config, /skydir/config/product.
		for (File d = dir; !d.exists(); d = d.getParentFile()) {
			dirs.add(0, d);
		}
		// mkdirs returns false when the directory already exists, hence the isDirectory fallback.
		assertTrue(dir.mkdirs() || dir.isDirectory());
		made.addAll(dirs);
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		made.add(file);
	}

	@After
	public void tearDown() throws Exception {
		// Reverse order deletes files before their directories, since File.delete fails on a
		// directory that is not empty.
		for (int i = made.size() - 1; i >= 0; i--) {
			made.get(i).delete();
		}
		reload(SkyGeneralProperties.class);
		reload(SkyAppsProperties.class);
	}

	private static void reload(Class<?> properties) throws Exception {
		// Calls the private static loadConfig and stores its result in the static mPropertyKeys
		// field; set uses null for the instance because the field is static.
		Method load = properties.getDeclaredMethod("loadConfig");
		load.setAccessible(true);
		Field keys = properties.getDeclaredField("mPropertyKeys");
		keys.setAccessible(true);
		keys.set(null, load.invoke(null));
	}

	private void readsConfigFor(String version, String root, String rwdir) throws Exception {
		// The version is set before reloading because the roots the classes read depend on it.
		SkySystemProperties.setProperty(CoocaaOSTypeChecker.OS_VERSION_PROPERTY, version);
		String db = new File(folder.getRoot(), "sky.db").getPath();
		// DB_FILE points into the temporary folder, so constructing SkyDB below creates its file
		// there.
		write(root + "/config/general_config.xml", "<?xml version=\"1.0\"?>\n<!-- general -->\n<config>"
				+ "<item name=\"DEBUG_MODE\" value=\"false\"/><item name=\"HOMEPAGE\" value=\"home\"/><!-- c -->"
				+ "<item name=\"DB_FILE\" value=\"" + db + "\"/><item value=\"no name\"/></config>");
		// The base says DEBUG_MODE false and the product says "TRUE"; getBoolProperty returning
		// true shows that the product wins and that "TRUE" reads as true.
		write(root + "/config/product/general_config.xml",
				"<config><item name=\"DEBUG_MODE\" value=\"TRUE\"/><item name=\"BITMAP_DECODE_MAX_SIZE\" value=\"2048\"/></config>");
		write(root + "/config/app_config.xml",
				"<apps><app package=\"com.a\" value=\"1\"/><app value=\"no package\"/></apps>");
		// The base gives com.a=1 plus an entry without a package, and the product gives com.a=2
		// and com.b. The result is com.a=2, and the list holds 2 packages.
		write(root + "/config/product/app_config.xml",
				"<apps><app package=\"com.a\" value=\"2\"/><app package=\"com.b\" value=\"true\"/></apps>");

		reload(SkyGeneralProperties.class);
		reload(SkyAppsProperties.class);

		assertEquals(rwdir, SkyGeneralProperties.getProperty(SkyGeneralProperties.GeneralPropKey.RWDIR));
		assertEquals(root + "/config", SkyGeneralProperties.getProperty("ROCONFIGDIR"));
		assertEquals("home", SkyGeneralProperties.getProperty(SkyGeneralProperties.GeneralPropKey.HOMEPAGE));
		assertTrue(SkyGeneralProperties.getBoolProperty("DEBUG_MODE"));
		assertEquals(2048, SkyGeneralProperties.getIntConfig("BITMAP_DECODE_MAX_SIZE"));
		// A key that is absent reads as 0.
		assertEquals(0, SkyGeneralProperties.getIntConfig("MISSING"));
		assertEquals(2, SkyAppsProperties.getIntProperty("com.a"));
		assertTrue(SkyAppsProperties.getBoolProperty("com.b"));
		assertEquals(2, SkyAppsProperties.getPropertyList().size());
		assertNull(SkyAppsProperties.getProperty("com.c"));

		new SkyDB();
		assertTrue(new File(db).isFile());
	}

	@Test
	public void readsConfigBelow5() throws Exception {
		// Below 5.0 both the config root and the read-write directory are /skydir.
		readsConfigFor("4.2.1", "/skydir", "/skydir");
	}

	@Test
	public void readsConfigFrom5() throws Exception {
		// From 5.0 config comes from /system/pcfg and the read-write directory is /data/ccos.
		readsConfigFor("5.0", "/system/pcfg", "/data/ccos");
	}

	@Test
	public void generalFileAloneAndMissingFiles() throws Exception {
		// An empty version is treated as below 5.0, so the defaults sit under /skydir.
		SkySystemProperties.setProperty(CoocaaOSTypeChecker.OS_VERSION_PROPERTY, "");
		reload(SkyGeneralProperties.class);
		reload(SkyAppsProperties.class);
		assertEquals("/skydir/plugins", SkyGeneralProperties.getProperty("ROPLATFORMPLUGINDIR"));
		assertEquals(0, SkyAppsProperties.getPropertyList().size());

		// With only the product app file present and no base file, the list stays empty.
		write("/skydir/config/product/app_config.xml", "<apps><app package=\"com.a\" value=\"1\"/></apps>");
		reload(SkyAppsProperties.class);
		assertEquals(0, SkyAppsProperties.getPropertyList().size());
	}

	@Test
	public void emptyFilesKeepTheDefaults() throws Exception {
		SkySystemProperties.setProperty(CoocaaOSTypeChecker.OS_VERSION_PROPERTY, "");
		// Empty files are read without error and leave the defaults in place.
		write("/skydir/config/general_config.xml", "");
		write("/skydir/config/app_config.xml", "");
		reload(SkyGeneralProperties.class);
		reload(SkyAppsProperties.class);
		assertEquals("/skydir/plugins", SkyGeneralProperties.getProperty("ROPLATFORMPLUGINDIR"));
		assertEquals(0, SkyAppsProperties.getPropertyList().size());
	}

	@Test
	public void osVersionAndDebugModeComeFromSystemProperties() {
		assertFalse(CoocaaOSTypeChecker.isCoocaaOSUpper5_0());
		// The non-numeric "six" counts as below 5.0, while "6" counts as 5.0 or above.
		SkySystemProperties.setProperty(CoocaaOSTypeChecker.OS_VERSION_PROPERTY, "six");
		assertFalse(CoocaaOSTypeChecker.isCoocaaOSUpper5_0());
		SkySystemProperties.setProperty(CoocaaOSTypeChecker.OS_VERSION_PROPERTY, "6");
		assertTrue(CoocaaOSTypeChecker.isCoocaaOSUpper5_0());

		assertFalse(DebugUtil.isDebugMode());
		// Debug mode follows this system property; "TRUE" turns it on.
		SkySystemProperties.setProperty("third.get.facSingleKeyEnable", "TRUE");
		assertTrue(DebugUtil.isDebugMode());
	}
}
