/*
 * Robolectric tests of SkyMediaApi's player and app launching against the shadow package manager.
 * Each test installs packages, calls the API and checks the next started activity, the broadcasts
 * sent and the commands that rig.module(...) records through its headers and bodies. setUp sets
 * the OS version property to 5.0 and gives SkyContext the test application; one test lowers the
 * version to 4.4 to drive commands over IPC instead.
 */
package com.elraro.media.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.elraro.media.base.SkyMediaItem;
import com.elraro.media.base.SkyMediaItem.SkyMediaType;
import com.elraro.media.handler.SkyMediaOperatePathDefs.SkyMediaOperatePathEnum;
import com.obbetia.framework.skysdk.android.CoocaaOSTypeChecker;
import com.obbetia.framework.skysdk.ipc.CmdRig;
import com.obbetia.framework.skysdk.ipc.SkyContext;
import com.obbetia.framework.skysdk.properties.SkySystemProperties;
import com.obbetia.framework.skysdk.util.SkyData;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SkyMediaApiTest {
	private final CmdRig rig = new CmdRig();
	private final CmdRig.Listener listener = new CmdRig.Listener();
	private final Application app = rig.app;
	private SkyMediaApi api;

	@Before
	public void setUp() {
		SkySystemProperties.setProperty(CoocaaOSTypeChecker.OS_VERSION_PROPERTY, "5.0");
		// SkyContext.context is static, so every test sets it again; one test clears it to null.
		SkyContext.context = app;
		api = new SkyMediaApi(listener);
	}

	@After
	public void tearDown() throws Exception {
		// @After runs even when a test fails, so the rig is closed between tests.
		rig.close();
	}

	private static SkyMediaItem item(SkyMediaType type, String url) {
		SkyMediaItem item = new SkyMediaItem();
		item.type = type;
		item.url = url;
		// The name comes from the url, so "a" gives "n-a".
		item.name = "n-" + url;
		return item;
	}

	private void install(String pkg, int versionCode, boolean launcher) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.installPackage(info);
		// Only with launcher true does the package get an activity named pkg + ".Main" with a
		// MAIN/LAUNCHER filter; for example "com.app" gives "com.app.Main".
		if (launcher) {
			ComponentName main = new ComponentName(pkg, pkg + ".Main");
			pm.addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			pm.addIntentFilterForActivity(main, filter);
		}
	}

	private Intent started() {
		// getNextStartedActivity removes the intent it returns, so each call sees the next
		// activity and gets null once none is left.
		return shadowOf(app).getNextStartedActivity();
	}

	private List<Intent> broadcasts() {
		// This holds every broadcast sent so far, which is why the tests count them or index from
		// the end.
		return shadowOf(app).getBroadcastIntents();
	}

	/**
	 * Calls to app(...) with arguments use this helper; a bare app is the Application field.
	 */
	private SkyMediaApiParam app(String pkg, String cls) {
		SkyMediaApiParam param = new SkyMediaApiParam();
		param.setStartAppPackageName(pkg, cls);
		return param;
	}

	private SkyMediaApiParam action(String json) {
		SkyMediaApiParam param = new SkyMediaApiParam();
		param.setSkyAction(json);
		// The caller package is set so that tests can check it arrives as the pkgName extra.
		param.setCallerPkgName("com.caller");
		return param;
	}

	@Test
	public void startPlayerStartsThePlayerOfTheFirstItemType() {
		// Two movies starting at index 1: the test expects size 2, startindex 1, an item1 extra
		// whose url is "b", and no broadcast.
		api.startPlayer(new SkyMediaItem[] { item(SkyMediaType.MOVIE, "a"), item(SkyMediaType.MOVIE, "b") }, 1);
		Intent movie = started();
		assertEquals(new ComponentName("com.elraro.player", "com.elraro.player.Player"), movie.getComponent());
		assertEquals(2, movie.getIntExtra("size", 0));
		assertEquals(1, movie.getIntExtra("startindex", 0));
		assertEquals("b", new SkyData(movie.getByteArrayExtra("item1")).getString("url"));
		assertTrue(broadcasts().isEmpty());

		api.startPlayer(new SkyMediaItem[] { item(SkyMediaType.MUSIC, "m") }, 0, SkyMediaOperatePathEnum.LOCAL);
		assertEquals("com.elraro.musicplayer", started().getComponent().getPackageName());
		api.startPlayer(new SkyMediaItem[] { item(SkyMediaType.IMAGE, "i") }, 0);
		assertEquals("com.elraro.pictureplayer", started().getComponent().getPackageName());
		// Only the music and image starts broadcast, so exactly two exist, and the second is
		// appStartMsg with type IMAGE.
		assertEquals(2, broadcasts().size());
		assertEquals("appStartMsg", broadcasts().get(1).getAction());
		assertEquals("IMAGE", broadcasts().get(1).getBundleExtra("appMsg").getString("type"));

		api.startPlayer(new SkyMediaItem[] { item(SkyMediaType.NULL, "x") }, 0);
		api.startPlayer(new SkyMediaItem[] { item(SkyMediaType.MOVIE, "x") }, 0, null);
		new SkyMediaApi(null).startPlayer(new SkyMediaItem[] { item(SkyMediaType.MOVIE, "x") }, 0);
		// One null check covers all three calls, because any activity they started would still be
		// queued.
		assertNull(started());
	}

	@Test
	public void appByPackageSolvesConflictThenLaunchesMainOrDetail() throws Exception {
		rig.connect(listener, true);
		CmdRig.Module tv = rig.module("com.elraro.tvservice");
		install("com.app", 3, true);
		install("com.detail", 1, true);

		api.startApp(app("com.app", null));
		assertEquals(new ComponentName("com.app", "com.app.Main"), started().getComponent());
		// Before launching, a res_conflict command whose JSON body names the package is expected
		// as the first command to that module.
		assertEquals("res_conflict", tv.headers.get(0).getCmd());
		assertTrue(new String(tv.bodies.get(0), "UTF-8").contains("\"pkgName\":\"com.app\""));
		assertEquals("com.app", broadcasts().get(0).getBundleExtra("appMsg").getString("pkgName"));

		SkyMediaApiParam old = app("com.app", null);
		// The requested version 5 is above the installed 3, and the test expects the detail
		// activity with its "id" extra instead.
		old.setVersionCode("5");
		old.setDetailTargetPkg("com.detail");
		old.setDetailTargetcls("com.detail.Detail");
		old.setDetailExtra(Collections.singletonMap("id", "7"));
		api.startApp(old);
		Intent detail = started();
		assertEquals(new ComponentName("com.detail", "com.detail.Detail"), detail.getComponent());
		assertEquals("7", detail.getStringExtra("id"));

		SkyMediaApiParam missing = app("com.absent", null);
		missing.setDetailTargetPkg("com.detail");
		api.startApp(missing);
		// With the app absent and no detail class given, the detail package's launcher activity is
		// expected.
		assertEquals(new ComponentName("com.detail", "com.detail.Main"), started().getComponent());

		api.startApp(app("com.none", "com.none.Main"));
		// Nothing starts for a package that is not installed, but its app broadcast is still sent.
		assertNull(started());
		assertEquals("com.none", broadcasts().get(broadcasts().size() - 1).getBundleExtra("appMsg").getString("pkgName"));
	}

	@Test
	public void appBySkyAction() {
		install("com.apk", 1, true);
		api.startApp(action("{\"actionType\":\"apk\",\"actionTarget\":\"com.apk\"}"));
		assertEquals("com.apk.Main", started().getComponent().getClassName());

		// The class comes from actionTargetParams, each actionParams entry becomes a string extra,
		// and the caller package arrives as pkgName.
		api.startApp(action("{\"actionType\":\"playerActivity\",\"actionTarget\":\"com.apk\","
				+ "\"actionTargetParams\":\"com.apk.Play\",\"actionParams\":\"{\\\"id\\\":\\\"9\\\"}\"}"));
		Intent play = started();
		assertEquals("com.apk.Play", play.getComponent().getClassName());
		assertEquals("9", play.getStringExtra("id"));
		assertEquals("com.caller", play.getStringExtra("pkgName"));
		// Without a class, the target's launcher activity is expected.
		api.startApp(action("{\"actionType\":\"playerActivity\",\"actionTarget\":\"com.apk\"}"));
		assertEquals("com.apk.Main", started().getComponent().getClassName());

		// For this target, which is not installed, a fixed jump activity is expected, with the
		// "mid" parameter passed on as "id".
		api.startApp(action("{\"actionType\":\"playerActivity\",\"actionTarget\":\"com.voole.webepg\","
				+ "\"actionParams\":\"{\\\"mid\\\":\\\"42\\\"}\"}"));
		Intent epg = started();
		assertEquals("com.elraro.movieplatform.JumpActivity", epg.getComponent().getClassName());
		assertEquals("42", epg.getStringExtra("id"));

		api.startApp(action("{\"actionType\":\"playerBroadcast\",\"actionTarget\":\"com.x.PLAY\",\"actionParams\":\"{}\"}"));
		assertNull(started());
		// size - 2 is used because one more broadcast is expected after the player broadcast.
		assertEquals("com.x.PLAY", broadcasts().get(broadcasts().size() - 2).getAction());
		api.startApp(action("{\"actionType\":\"playerBroadcast\",\"actionTarget\":\"com.x.STOP\"}"));
		assertEquals("com.caller", broadcasts().get(broadcasts().size() - 2).getStringExtra("pkgName"));

		int sent = broadcasts().size();
		api.startApp(action("{\"actionType\":\"fly\"}"));
		api.startApp(action("{\"actionType\":\"playerActivity\",\"actionTarget\":\"com.gone\"}"));
		assertNull(started());
		// An unknown action type and a missing target each start nothing but still add exactly one
		// broadcast.
		assertEquals(sent + 2, broadcasts().size());
	}

	@Test
	public void intentAppCarriesDataExtrasAndFlags() {
		SkyMediaApiParam param = new SkyMediaApiParam();
		param.setIntentAction("com.x.VIEW");
		param.setData("http://video/1");
		param.setStartAppExtra(Collections.singletonMap("k", "v"), Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Intent intent = api.getIntentApp(app, param);

		assertEquals("com.x.VIEW", intent.getAction());
		assertEquals(Uri.parse("http://video/1"), intent.getData());
		assertEquals("v", intent.getStringExtra("k"));
		// NEW_TASK is expected to be added to the caller's CLEAR_TOP flag.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
		// Both a package that is not installed and an unknown action give no intent.
		assertNull(api.getIntentApp(app, app("com.none", null)));
		assertNull(api.getIntentApp(app, action("{\"actionType\":\"fly\"}")));
	}

	@Test
	public void start4KPlayerStartsThePicturePlayer() {
		// With null items and the package not yet installed, nothing is started.
		SkyMediaApi.start4KPlayer(app, null, 0);
		assertNull(started());
		install("com.elraro.pictureplayer4K", 1, true);
		SkyMediaApi.start4KPlayer(app, new SkyMediaItem[] { item(SkyMediaType.IMAGE, "p") }, 0);
		Intent intent = started();
		assertEquals("com.elraro.pictureplayer4K", intent.getComponent().getPackageName());
		assertEquals(1, intent.getIntExtra("size", 0));
		assertEquals("p", new SkyData(intent.getByteArrayExtra("item0")).getString("url"));
	}

	@Test
	public void below5TheMediaServiceStartsAppsOverIpc() throws Exception {
		// The version is lowered before connecting, so app starts are expected to go to the media
		// module as start_app commands.
		SkySystemProperties.setProperty(CoocaaOSTypeChecker.OS_VERSION_PROPERTY, "4.4");
		rig.connect(listener, true);
		CmdRig.Module media = rig.module("com.elraro.media");

		api.startApp(app("com.app", "com.app.Main"));
		assertEquals("start_app", media.headers.get(0).getCmd());
		SkyData sent = new SkyData(media.bodies.get(0));
		assertEquals("com.app.Main", sent.getString("clsName"));
		assertEquals("APP", sent.getString("type"));
		// On this path the app is started over IPC, so no local activity is expected.
		assertNull(started());

		assertFalse(api.localIsRunning());
		// localIsRunning stays false until that module answers with a Java-serialized
		// Boolean.TRUE.
		rig.module("com.elraro.localmedia").reply = SkyObjectByteSerialzie.toBytes(Boolean.TRUE);
		assertTrue(api.localIsRunning());
	}

	@Test
	public void withoutContextThe50PathStartsNothing() {
		SkyContext.context = null;
		// With no context, a player start through the 5.0 path starts nothing.
		new SkyMediaApi(listener).startPlayer(new SkyMediaItem[] { item(SkyMediaType.MOVIE, "a") }, 0);
		assertNull(started());
	}
}
