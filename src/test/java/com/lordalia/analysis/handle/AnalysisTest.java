/*
 * Drives the analytics SDK under Robolectric against a local AnalysisServer, whose address is
 * published through AnalsiApi.SERVER_PROPERTY so the SDK's uploads land there. setUp and tearDown
 * both clear the SDK's static singletons and flags, so no app id, handler or config carries from
 * one test to the next. Each day's record is a JSON log file in the directory from
 * AnalysisModel.getAnalysisLogDir. Tests write earlier days' files by hand, call into Analysis or
 * AnalysisHandler, and then read today's record back through getCurrentDateAnalysisModel. await
 * polls a condition while draining the main looper, for work that completes after the call
 * returns.
 */
package com.lordalia.analysis.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lordalia.analysis.Analysis;
import com.lordalia.analysis.GLActivity;
import com.lordalia.analysis.MainActivity;
import com.lordalia.analysis.model.AnalysisModel;
import com.lordalia.analysis.model.EventModel;
import com.lordalia.analysis.net.impl.AnalsiApi;
import com.lordalia.analysis.onlineconfig.OnlineConfig;
import com.lordalia.standin.AnalysisServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Against the analytics stand-in, started here unless -Dlordalia.analysis.server names a running
 * one. The SDK keeps its state in static fields, which are cleared around each test.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Read once per test instance: when the property is already set, setUp starts no server and
	 * tearDown leaves the property alone.
	 */
	private final boolean ownServer = System.getProperty(AnalsiApi.SERVER_PROPERTY) == null;
	/**
	 * Kept so tearDown can put back the default handler that exceptionsAreRecordedAndUploaded and
	 * Analysis.init replace.
	 */
	private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	private AnalysisServer server;
	private File dir;

	@Before
	public void setUp() throws Exception {
		// Clearing before the test as well as after means leftover statics from an earlier test,
		// even one whose tearDown failed, can't affect this one.
		reset();
		if (ownServer) {
			// Started on port 0, so its real address must be read back from url().
			server = new AnalysisServer(0);
			System.setProperty(AnalsiApi.SERVER_PROPERTY, server.url());
		}
		// Only the path is taken here; the directory may not exist yet, which
		// withoutInitOrAppIdNothingIsWritten relies on.
		dir = new File(AnalysisModel.getAnalysisLogDir(app));
	}

	@After
	public void tearDown() throws Exception {
		if (ownServer) {
			server.stop();
			System.clearProperty(AnalsiApi.SERVER_PROPERTY);
		}
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		reset();
	}

	private static void reset() throws Exception {
		// Each pair is a class and one of its static fields. Boolean fields go back to false and
		// every other field to null, because Field.set rejects null for a primitive field.
		for (Object[] f : new Object[][] { { Analysis.class, "mAppId" }, { Analysis.class, "mChannel" },
				{ Analysis.class, "mOnlineConfig" }, { Analysis.class, "mAnalysisHandler" },
				{ Analysis.class, "mUncaughtExceptionHandler" }, { Analysis.class, "mExceptionAnalysis" },
				{ AnalysisHandler.class, "mInstance" }, { OnlineConfig.class, "mInstance" },
				{ UncaughtExceptionHandler.class, "mInstance" } }) {
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			// Needed so that non-public fields can be written too.
			field.setAccessible(true);
			field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
		}
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Gives the condition up to 500 rounds of about 10 ms, roughly five seconds, and runs
		// queued main-looper tasks each round so posted callbacks get to run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Fails the test if the condition never held; the last idle runs anything that the
		// finishing work posted.
		assertTrue(done.getAsBoolean());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private File file(String name, String json) throws Exception {
		// Creates the directory so files can be placed before the SDK has made it.
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private AnalysisModel today() {
		return AnalysisHandler.getInstance(app).getCurrentDateAnalysisModel();
	}

	private static EventModel.Event event(AnalysisModel model, String name) {
		// Returns the first event with the given name, or null when none matches, in which case a
		// caller reading .desc or .count throws.
		for (EventModel.Event e : model.event_info.events) {
			if (e.name.equals(name)) {
				return e;
			}
		}
		return null;
	}

	@Test
	public void demoAppStartsAndRecordsItsStartAndPage() throws Exception {
		// A past day's file, which start-up should upload and delete; its disappearance is the
		// sign that start-up work has finished.
		File earlier = file("20000101.log", "{\"app_id\":\"2\"}");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		await(() -> !earlier.exists());

		// MainActivity asks for GLActivity during create; the test builds that activity itself
		// from the recorded intent.
		Intent gl = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName(app, GLActivity.class), gl.getComponent());
		ActivityController<GLActivity> glActivity = Robolectric.buildActivity(GLActivity.class, gl).setup();
		// Moves the looper clock on by 200 ms so any delayed work in GLActivity runs before its
		// content is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		ViewGroup glContent = glActivity.get().findViewById(android.R.id.content);
		assertTrue("the GL view waits for its surface", glContent.getChildAt(0) instanceof GLSurfaceView);
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof FrameLayout);
		// Taking MainActivity through start, resume and pause opens and closes its page, so pages
		// gets one entry and open_pages ends up empty.
		controller.start().resume().pause();

		AnalysisModel model = today();
		// The app id, channel and start event come from the demo app's own setup, not from this
		// test.
		assertEquals("2", model.app_id);
		assertEquals("guan", model.channel);
		assertEquals("main", event(model, "start").desc);
		assertEquals("MainActivity", model.event_info.pages.get(0).name);
		assertTrue(model.event_info.open_pages.isEmpty());
	}

	@Test
	public void eventsAndPagesSurviveAReload() throws Exception {
		Analysis.setAppID("7");
		AnalysisHandler handler = AnalysisHandler.getInstance(app);
		// The two plain "play" events fold into one entry with count 2, while the two "buy" events
		// stay separate: three entries in all, with the one carrying params at index 1.
		handler.addEvent("play");
		handler.addEvent("play");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", "9");
		handler.addEvent("buy", "vip", params);
		handler.addEvent("buy", "vip");
		handler.pageStart("Home");
		// The short sleep makes the recorded page duration greater than zero.
		Thread.sleep(5);
		handler.pageEnd("Home");
		// Ending a page that was never started adds no entry, so pages stays at one.
		handler.pageEnd("Never");

		AnalysisModel model = today();
		assertEquals(2, event(model, "play").count);
		assertEquals(3, model.event_info.events.size());
		assertEquals("9", model.event_info.events.get(1).params.get("id"));
		assertEquals(1, model.event_info.pages.size());
		assertTrue(model.event_info.pages.get(0).duration > 0);

		// When today's file holds invalid JSON, the reload gives an empty record instead of
		// throwing; JSON that isn't an object makes getInstanceFromJson return null.
		file(AnalysisModel.getAnalysisLogName(), "not json");
		assertEquals(0, today().event_info.events.size());
		assertNull(AnalysisModel.getInstanceFromJson("[1]"));
	}

	@Test
	public void earlierDaysAreUploadedAndDeletedOnlyOnSuccess() throws Exception {
		Analysis.setAppID("7");
		AnalysisHandler handler = AnalysisHandler.getInstance(app);
		// The channel contains a space and an ampersand, to check that the body reaches the server
		// byte for byte.
		File earlier = file("20000101.log", "{\"app_id\":\"7\",\"channel\":\"a b&c\"}");
		// The upload and deletion are already done when init returns, and today's file has been
		// created by then.
		handler.init();
		assertFalse(earlier.exists());
		assertEquals(1, server.logs().size());
		assertEquals("{\"app_id\":\"7\",\"channel\":\"a b&c\"}", server.logs().get(0));
		assertTrue(new File(dir, AnalysisModel.getAnalysisLogName()).exists());

		// Any reply other than success leaves the earlier file in place, even though the server
		// did receive it and its log count rises to 2.
		server.setLogReply("{\"return\":\"busy\"}");
		File kept = file("20000102.log", "{}");
		handler.init();
		assertTrue(kept.exists());
		assertEquals(2, server.logs().size());

		// Points the SDK at an address where nothing listens, so the upload fails and the file is
		// kept.
		System.setProperty(AnalsiApi.SERVER_PROPERTY, "http://127.0.0.1:1");
		handler.init();
		assertTrue(kept.exists());
		System.setProperty(AnalsiApi.SERVER_PROPERTY, server.url());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, init skips the upload entirely, so the server count stays at 2.
		shadowOf(cm).setActiveNetworkInfo(null);
		handler.init();
		assertTrue(kept.exists());
		assertEquals(2, server.logs().size());
	}

	@Test
	public void onlineConfigComesFromTheServerAndIsKept() throws Exception {
		// Sets the server up to serve greeting=hello for app id 5; init fetches the config in the
		// background, which is why the test waits.
		server.putConfig("5", "greeting", "hello");
		Analysis.setAppID("5");
		Analysis.init(app);
		await(() -> "hello".equals(Analysis.getOnlineConfigParams("greeting")));
		// An unknown key reads as an empty string, not null.
		assertEquals("", Analysis.getOnlineConfigParams("unknown"));

		// After the statics are cleared and the server has stopped, a fresh OnlineConfig still has
		// the value, so it was stored on the device and not only held in memory.
		reset();
		server.stop();
		assertEquals("hello", OnlineConfig.getInstance(app).getValues().get("greeting"));
	}

	@Test
	public void gpuInfoIsStoredInTodaysRecord() {
		Analysis.setAppID("7");
		// Each of the four strings lands in its own field of today's device_info.gpu_info.
		AnalysisHandler.getInstance(app).onGetGpuInfo("renderer", "vendor", "GL ES 3.0", "ext");
		AnalysisModel.GpuInfo gpu = today().device_info.gpu_info;
		assertEquals("renderer vendor GL ES 3.0 ext",
				gpu.gl_renderer + " " + gpu.gl_vendor + " " + gpu.gl_version + " " + gpu.gl_extensions);
	}

	@Test
	public void exceptionsAreRecordedAndUploaded() throws Exception {
		final List<Throwable> passedOn = new ArrayList<Throwable>();
		// Plays the role of a handler installed before init; the SDK's handler must pass uncaught
		// exceptions on to it.
		Thread.UncaughtExceptionHandler previous = (t, e) -> passedOn.add(e);
		Thread.setDefaultUncaughtExceptionHandler(previous);
		Analysis.setAppID("7");
		Analysis.setExceptionAnalysis(true);
		Analysis.init(app);
		// The SDK's UncaughtExceptionHandler is installed after init returns, so the test waits
		// for it.
		await(() -> Thread.getDefaultUncaughtExceptionHandler() instanceof UncaughtExceptionHandler);

		Analysis.onException(new RuntimeException("caught boom"));
		Analysis.onJniException("jni stack");
		IllegalStateException uncaught = new IllegalStateException("uncaught boom");
		// The handler is called directly rather than by throwing, so the test thread lives on; the
		// same exception object must reach the previous handler.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), uncaught);
		assertSame(uncaught, passedOn.get(0));
		// One entry each for the caught, JNI and uncaught exceptions.
		assertEquals(3, today().exception_info.size());

		// Renaming today's file to a past date makes the next init treat it as an earlier day and
		// upload it, so the newest server log holds all three exceptions.
		new File(dir, AnalysisModel.getAnalysisLogName()).renameTo(new File(dir, "20000103.log"));
		AnalysisHandler.getInstance(app).init();
		String log = server.logs().get(server.logs().size() - 1);
		assertTrue(log.contains("caught boom") && log.contains("jni stack") && log.contains("uncaught boom"));
	}

	@Test
	public void withoutInitOrAppIdNothingIsWritten() {
		// No app id is set and init comes last; none of these calls may create the log directory,
		// and the online config stays empty.
		Analysis.event("e");
		Analysis.event("e", "d");
		Analysis.onPageStart("p");
		Analysis.onException(new RuntimeException());
		Analysis.init(app);
		assertFalse(dir.exists());
		assertTrue(Analysis.getOnlineConfig().isEmpty());
	}
}
