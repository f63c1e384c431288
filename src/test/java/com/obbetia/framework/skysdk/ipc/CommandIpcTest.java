/*
 * Tests the command framework end to end through CmdRig. It covers connecting, execCommand to
 * another module and back to the app itself, state commands routed to their listener methods,
 * acked and plain sends, and broadcasts filtered by the sender's permission. It also covers
 * malformed command URIs and SkyActivity acting as both command listener and crash-handler owner.
 * Each test connects with a CmdRig.Listener or an activity, and tearDown always closes the rig.
 */
package com.obbetia.framework.skysdk.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.content.pm.PackageInfo;

import com.obbetia.framework.skysdk.crashhandler.TCLogCrashHandler;

import java.net.URISyntaxException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CommandIpcTest {
	private final CmdRig rig = new CmdRig();
	private final CmdRig.Listener listener = new CmdRig.Listener();

	@After
	public void tearDown() throws Exception {
		rig.close();
	}

	private String self(String query) {
		// Addresses this app's package and the listener's class, so the command comes back to the
		// same listener.
		return "elraro://" + rig.app.getPackageName() + "/" + listener.getCmdClassName() + "?" + query;
	}

	private static byte[] exec(SkyApplication.SkyCmdConnectorListener l, String uri, String body) throws Exception {
		// A null body stays null rather than becoming an empty array, so listeners receive null.
		return SkyApplication.getApplication().execCommand(l, new SkyCmdURI(uri), body == null ? null : body.getBytes());
	}

	@Test
	public void connectBindsRegistersAndInits() {
		rig.connect(listener, true);

		assertEquals("[init]", listener.calls.toString());
		assertTrue(SkyContext.getIPCService() != null);
		// Registering gives the app's package a positive transport id in the service.
		assertTrue(rig.service.getTargetTransportID(rig.app.getPackageName()) > 0);
		assertSame(listener, SkyContext.cmdConnectorListener);
	}

	@Test
	public void execCommandReachesAnotherModuleAndReturnsItsReply() throws Exception {
		rig.connect(listener, true);
		CmdRig.Module media = rig.module("com.elraro.media");
		media.reply = "pong".getBytes();

		byte[] reply = exec(listener, "elraro://com.elraro.media/com.elraro.media.Service?cmd=ping", "hi");

		assertEquals("pong", new String(reply));
		assertEquals("ping", media.headers.get(0).getCmd());
		// The framework fills in the sender as this app's package and the listener's class.
		assertEquals("elraro://" + rig.app.getPackageName() + "/com.test.Main", media.headers.get(0).getFrom());
		assertEquals("hi", new String(media.bodies.get(0)));
	}

	@Test
	public void stateCommandsReachTheirListenerMethods() throws Exception {
		rig.connect(listener, true);
		String[] methods = { "forground", "visible", "resume", "pause", "release" };
		// methods is indexed by ordinal, so it must follow SkyStateEnum's declaration order. Each
		// state command returns the matching handler's reply, which is recorded with the state's
		// name as cmd.
		for (SkyStateEnum state : SkyStateEnum.values()) {
			String method = methods[state.ordinal()];
			assertEquals(method + " done", new String(exec(listener, self("cmd=" + state), "s")));
			assertEquals(method + " " + state + " s", listener.calls.get(listener.calls.size() - 1));
		}
		// Any other cmd is routed to onHandler.
		assertEquals("onHandler done", new String(exec(listener, self("cmd=other"), null)));
	}

	@Test
	public void ackedSendReachesOnResultAndBroadcastReachesOnHandler() throws Exception {
		rig.connect(listener, true);
		// Destroying and connecting again checks that a second connection is set up in full.
		rig.instance.onDestory();
		rig.connect(listener, true);
		listener.calls.clear();

		// needack=true makes the framework call onHandler and then pass its reply to onResult,
		// both before sendCommand returns.
		SkyApplication.getApplication().sendCommand(listener, new SkyCmdURI(self("cmd=ask&needack=true")), "q".getBytes());
		assertEquals("[onHandler ask q, onResult ask onHandler done]", listener.calls.toString());

		listener.calls.clear();
		// Without needack only onHandler runs.
		SkyApplication.getApplication().sendCommand(listener, new SkyCmdURI(self("cmd=tell")), "t".getBytes());
		assertEquals("[onHandler tell t]", listener.calls.toString());

		listener.calls.clear();
		// The broadcast travels as an Android broadcast, so the looper must be idled before
		// checking.
		SkyApplication.getApplication().broadcastCmd(listener, new SkyCmdURI("elraro://all?cmd=news"), "b".getBytes());
		CmdRig.idle();
		assertEquals("[onHandler news b]", listener.calls.toString());

		listener.calls.clear();
		// The app's package is reinstalled with no requested permissions and the first recorded
		// broadcast is sent again, which the receiver then ignores.
		PackageInfo withoutPermission = rig.app.getPackageManager().getPackageInfo(rig.app.getPackageName(), 0);
		withoutPermission.requestedPermissions = null;
		shadowOf(rig.app.getPackageManager()).installPackage(withoutPermission);
		rig.app.sendBroadcast(shadowOf(rig.app).getBroadcastIntents().get(0));
		CmdRig.idle();
		assertEquals("a sender without the permission is not heard", "[]", listener.calls.toString());
	}

	@Test
	public void errorPaths() throws Exception {
		// Before any connection exists, exec returns null.
		assertNull(exec(listener, self("cmd=x"), null));
		rig.connect(listener, false);
		// While connected but not yet bound, exec still returns null; the idle then completes the
		// bind and onCmdConnectorInit runs.
		assertNull(exec(listener, self("cmd=x"), null));
		CmdRig.idle();

		// Another class in this package and an unknown package both return null without reaching
		// any listener method, so calls holds only "init".
		assertNull(exec(listener, "elraro://" + rig.app.getPackageName() + "/other.Class?cmd=x", null));
		assertNull(exec(listener, "elraro://com.absent/a.B?cmd=x", null));
		assertEquals("[init]", listener.calls.toString());
		// A scheme other than elraro and a path with no authority both raise
		// SkyCmdPathErrorException, while a space makes the string no URI at all.
		for (String bad : new String[] { "http://com.a/b?cmd=x", "elraro:/b?cmd=x" }) {
			try {
				new SkyCmdURI(bad);
				throw new AssertionError(bad);
			} catch (SkyCmdURI.SkyCmdPathErrorException expected) {
				// not a command path
			}
		}
		try {
			new SkyCmdURI("elraro://a b");
			throw new AssertionError();
		} catch (URISyntaxException expected) {
			// not a URI
		}
	}

	/**
	 * A SkyActivity that records onCmdConnectorInit and onHandler through a CmdRig.Listener; its
	 * other callbacks return null or do nothing.
	 */
	public static class CmdActivity extends SkyActivity {
		final CmdRig.Listener calls = new CmdRig.Listener();

		@Override
		public void onCmdConnectorInit() {
			calls.onCmdConnectorInit();
		}

		@Override
		public byte[] onHandler(String fromtarget, String cmd, byte[] body) {
			return calls.onHandler(fromtarget, cmd, body);
		}

		@Override
		public void onResult(String fromtarget, String cmd, byte[] body) {
		}

		@Override
		public byte[] requestStartToForground(String fromtarget, String cmd, byte[] body) {
			return null;
		}

		@Override
		public byte[] requestStartToVisible(String fromtarget, String cmd, byte[] body) {
			return null;
		}

		@Override
		public byte[] requestResume(String fromtarget, String cmd, byte[] body) {
			return null;
		}

		@Override
		public byte[] requestPause(String fromtarget, String cmd, byte[] body) {
			return null;
		}

		@Override
		public byte[] requestRelease(String fromtarget, String cmd, byte[] body) {
			return null;
		}
	}

	@Test
	public void skyActivityIsACommandListenerWithCrashHandler() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		ActivityController<CmdActivity> controller = Robolectric.buildActivity(CmdActivity.class).setup();
		CmdActivity activity = controller.get();
		// Creating the activity registers it as the command listener and installs a
		// TCLogCrashHandler.
		assertSame(activity, SkyContext.cmdConnectorListener);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof TCLogCrashHandler);

		rig.connect(activity, true);
		assertEquals("[init]", activity.calls.calls.toString());
		byte[] reply = exec(activity, "elraro://" + rig.app.getPackageName() + "/" + CmdActivity.class.getName() + "?cmd=hi", null);
		assertEquals("onHandler done", new String(reply));
		// Closed here, and instance set to null so that tearDown's close doesn't destroy it a
		// second time.
		rig.close();
		rig.instance = null;

		// Destroying the activity restores the handler that was present before it was created.
		controller.pause().stop().destroy();
		assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
	}
}
