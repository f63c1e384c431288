/*
 * Connects the framework's command process to a SkyIPCService running in the same process.
 * Robolectric is told to return that service when the IPC service component is bound,
 * SkyCmdProcessInstance is created with a listener, and idling the main looper completes the bind.
 * module adds further receivers to the service under a package name, so commands can be routed to
 * them. Tests must call close afterwards.
 */
package com.obbetia.framework.skysdk.ipc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.obbetia.framework.skysdk.schema.ParcelableUtil;
import com.obbetia.framework.skysdk.schema.SkyCmdByte;
import com.obbetia.framework.skysdk.schema.SkyCmdHeader;
import com.obbetia.tvos.ipcservice.SkyIPCService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Connects this app's command process to the IPC stand-in as the TV would, plays other modules,
 * and resets the framework's singletons afterwards (Robolectric keeps static fields between tests).
 */
public class CmdRig {
	public final Application app = RuntimeEnvironment.getApplication();
	public final SkyIPCService service = new SkyIPCService();
	public SkyCmdProcessInstance instance;

	public SkyCmdProcessInstance connect(SkyCmdProcessInstance.SkyCmdProcessInstanceListener listener, boolean bind) {
		// The component the framework binds to; Robolectric hands back the local service for it.
		Intent intent = new Intent().setClassName("com.elraro.ipc", "com.obbetia.tvos.ipcservice.SkyIPCService");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service);
		// With bind false the looper isn't idled, so the connection is left incomplete; errorPaths
		// relies on that.
		instance = SkyCmdProcessInstance.getCmdProcessInstance(app, listener);
		if (bind) {
			idle();
		}
		return instance;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public Module module(String packageName) throws Exception {
		Module module = new Module();
		// Adds the module to the service as the receiver for packageName, under the service's own
		// transport id.
		service.addReceiver(service.getTransportID(), packageName, module);
		return module;
	}

	public void close() throws Exception {
		if (instance != null) {
			// Only an instance that was actually connected is destroyed.
			instance.onDestory();
		}
		clear(SkyCmdProcessInstance.class, "cmdInstance");
		SkyApplication.setCmdBaseProcess(null);
		SkyContext.ipcService = null;
		SkyContext.context = null;
	}

	private static void clear(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Records each listener call as "method cmd body" and replies "method done". */
	public static class Listener implements SkyCmdProcessInstance.SkyCmdProcessInstanceListener {
		public final List<String> calls = new ArrayList<String>();

		private byte[] record(String method, String cmd, byte[] body) {
			// A null body is recorded as the text "null", so tests can tell it apart from an empty
			// body.
			calls.add(method + " " + cmd + " " + (body == null ? null : new String(body)));
			// The reply names the method, which lets tests check which handler answered.
			return (method + " done").getBytes();
		}

		@Override
		public void onCmdConnectorInit() {
			calls.add("init");
		}

		@Override
		public String getCmdClassName() {
			return "com.test.Main";
		}

		@Override
		public byte[] onHandler(String fromtarget, String cmd, byte[] body) {
			return record("onHandler", cmd, body);
		}

		@Override
		public void onResult(String fromtarget, String cmd, byte[] body) {
			record("onResult", cmd, body);
		}

		@Override
		public byte[] requestStartToForground(String fromtarget, String cmd, byte[] body) {
			return record("forground", cmd, body);
		}

		@Override
		public byte[] requestStartToVisible(String fromtarget, String cmd, byte[] body) {
			return record("visible", cmd, body);
		}

		@Override
		public byte[] requestResume(String fromtarget, String cmd, byte[] body) {
			return record("resume", cmd, body);
		}

		@Override
		public byte[] requestPause(String fromtarget, String cmd, byte[] body) {
			return record("pause", cmd, body);
		}

		@Override
		public byte[] requestRelease(String fromtarget, String cmd, byte[] body) {
			return record("release", cmd, body);
		}
	}

	/** Another module: keeps what it receives and answers synchronous commands with reply. */
	public static class Module extends ICmdReceiver.Stub {
		public final List<SkyCmdHeader> headers = new ArrayList<SkyCmdHeader>();
		public final List<byte[]> bodies = new ArrayList<byte[]>();
		public byte[] reply;

		@Override
		public void onReceive(int source, byte[] header, byte[] data) {
			// Headers are decoded before they are stored, while bodies are kept as raw bytes.
			headers.add(SkyCmdHeader.fromBytes(header));
			bodies.add(data);
		}

		@Override
		public byte[] onReceiveSync(int source, byte[] header, byte[] data) {
			onReceive(source, header, data);
			// With no reply set an empty array is returned; otherwise the reply is marshalled
			// together with the received header as a SkyCmdByte, and execCommand hands the reply
			// bytes back to its caller.
			return reply == null ? new byte[0] : ParcelableUtil.marshall(new SkyCmdByte(header, reply));
		}
	}
}
