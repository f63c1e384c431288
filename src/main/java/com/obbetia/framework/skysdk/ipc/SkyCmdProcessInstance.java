/*
 * Connects a module to a remote IPC service and routes commands between the module's listener and
 * that service. The static getters create one shared instance, store the context and listener in
 * SkyContext, and start a BindWatchDog that keeps calling bindService until onServiceConnected
 * fires. On connection, the service's transport id seeds a SkyCmdHandler, the IPC receiver stub is
 * registered under the module package, and the listener's onCmdConnectorInit runs. Until then
 * sendCommand, broadcastCmd and execCommand do nothing, since each returns early while cmdHandler
 * is null. Incoming commands and acknowledgements arrive through onHandler and onResult, which
 * parse the target URI and pass work on only when the target class matches the listener's class
 * name.
 */
package com.obbetia.framework.skysdk.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.obbetia.framework.skysdk.crashhandler.TCLogCrashHandler;
import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.schema.Priority;
import com.obbetia.framework.skysdk.schema.SkyCmdHeader;

import java.net.URISyntaxException;

/**
 * 命令实现类
 */
public class SkyCmdProcessInstance implements SkyCmdHandler.SkyCmdHandlerListener, SkyCmdHandler.SkyCmdResListener,
		ICmdBaseProceess {

	/**
	 * The single instance handed out by both getCmdProcessInstance overloads; onDestory clears it
	 * so that a later call builds a new one.
	 */
	private static SkyCmdProcessInstance cmdInstance;
	// 命令处理器
	private SkyCmdHandler cmdHandler = null;
	// 绑定服务的名字
	private String bindPackageName = null;
	/**
	 * Package reported as this module's identity; when null, getModulePackage falls back to the
	 * context's own package.
	 */
	private String modulePackageName = null;
	// 监听器
	private SkyCmdProcessInstanceListener cmdConnectorListener;

	/**
	 * Static, and rewritten by onHandler, sendCommand and execCommand just before each builds a
	 * header, so it holds the priority chosen by the most recent of those calls.
	 */
	private static Priority priority = Priority.MIN;

	/**
	 * Created in initSkyCmdConnector and stopped either when the service connects or in onDestory.
	 */
	private BindWatchDog bindWatchDog;
	private TCLogCrashHandler logCrashHandler;
	
	
	/**
	 * 单例，私有构造函数
	 */
	private SkyCmdProcessInstance(Context mContext,
			SkyCmdProcessInstanceListener connectorListener) {
		// SkyContext.context must be set before initSkyCmdConnector, because the watchdog binds
		// through it.
		SkyContext.context = mContext;
		this.cmdConnectorListener = connectorListener;
		SkyContext.setCmdConnectorListener(cmdConnectorListener);
		SkyApplication.setCmdBaseProcess(this);
		initSkyCmdConnector();
		
		// The field is null in a freshly built instance, so each construction creates a new crash
		// handler and activates it with the given context.
		if(logCrashHandler == null){
			logCrashHandler = new TCLogCrashHandler();
		}
		logCrashHandler.active(mContext);
	}

	/**
	 * 单例，私有构造函数
	 */
	private SkyCmdProcessInstance(Context mContext,
			SkyCmdProcessInstanceListener connectorListener, String bindPkgName, String modulPkgName) {
		// Same setup as the two-argument constructor, but it also stores the package to bind and
		// the package to report; either may be null to fall back to the defaults.
		SkyContext.context = mContext;
		this.cmdConnectorListener = connectorListener;
		SkyContext.setCmdConnectorListener(cmdConnectorListener);
		SkyApplication.setCmdBaseProcess(this);
		this.bindPackageName = bindPkgName;
		this.modulePackageName = modulPkgName;

		initSkyCmdConnector();
		
		if(logCrashHandler == null){
			logCrashHandler = new TCLogCrashHandler();
		}
		logCrashHandler.active(mContext);
	}

	/**
	 * 获取命令类实例，默认绑定"com.elraro.ipc"
	 * 
	 * @param mContext
	 *            上下文
	 * @param cmdConnectorListener
	 *            回调函数
	 * @return
	 */
	public static SkyCmdProcessInstance getCmdProcessInstance(Context mContext,
			SkyCmdProcessInstanceListener cmdConnectorListener) {
		// Once an instance exists the arguments are ignored, so a second call with a different
		// listener gets the first instance back unchanged.
		if (cmdInstance == null) {
			cmdInstance = new SkyCmdProcessInstance(mContext,
					cmdConnectorListener);
		}

		return cmdInstance;
	}

	/**
	 * 获取命令类实例，bindPkgName为空时默认绑定"com.elraro.ipc"
	 * 
	 * @param mContext
	 *            上下文
	 * @param cmdConnectorListener
	 *            回调函数
	 * @param bindPkgName
	 *            绑定的服务包名称
	 * @param modulPkgName
	 *            本模块的包名称
	 * @return
	 */
	public static SkyCmdProcessInstance getCmdProcessInstance(Context mContext,
			SkyCmdProcessInstanceListener cmdConnectorListener,
			String bindPkgName, String modulPkgName) {
		// When an instance already exists, the package names passed here are ignored as well, so
		// whichever overload runs first decides which service package is bound.
		if (cmdInstance == null) {
			cmdInstance = new SkyCmdProcessInstance(mContext,
					cmdConnectorListener, bindPkgName, modulPkgName);
		}

		return cmdInstance;
	}

	/**
	 * 资源释放接口
	 */
	public void onDestory() {
		// Stopping the watchdog first keeps a queued retry from binding again after the
		// unbindService call below.
		bindWatchDog.stopWatchDog();
		if (cmdHandler != null) {
			cmdHandler.onDestory();
			// Unbinding happens only when a connection produced a handler.
			SkyContext.context.unbindService(mConnection);

			cmdHandler = null;
		}
		// Clearing the static reference lets the next getCmdProcessInstance call construct a new
		// instance and bind again.
		cmdInstance = null;
		
		if(logCrashHandler != null){
			logCrashHandler.deactive();
		}
	}

	/**
	 * Listener supplied by the module; besides the SkyCmdConnectorListener callbacks used below,
	 * it is told when the connection is ready.
	 */
	public interface SkyCmdProcessInstanceListener extends
			SkyApplication.SkyCmdConnectorListener {

		/**
		 * 命令实现类初始化完成回调函数
		 */
		void onCmdConnectorInit();
	}

	/**
	 * 启动绑定服务的看门狗
	 */
	private void initSkyCmdConnector() {
		// startWatchDog posts the first bind attempt to the watchdog's handler instead of binding
		// inside this call.
		bindWatchDog = new BindWatchDog();	
		bindWatchDog.startWatchDog();
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				// Skipped when either the proxy or the handler is missing, as happens when
				// getTransportID threw during onServiceConnected and no handler was built.
				if(SkyContext.ipcService != null && cmdHandler != null){
					SkyContext.ipcService.removeReceiver(cmdHandler.getTransportId());
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Marks the bind as done and cancels the pending timeout retry, so no further
			// bindService call follows.
			bindWatchDog.stopWatchDog();

			SkyContext.ipcService = IIPCConnector.Stub.asInterface(service);
			
			try {
				// The service assigns this module's transport id, and the same id keys both the
				// handler and the receiver registration.
				int transportid = SkyContext.ipcService.getTransportID();
				cmdHandler = new SkyCmdHandler(transportid);
				// This instance receives incoming commands through onHandler and acknowledgements
				// through onResult.
				cmdHandler.setListener(SkyCmdProcessInstance.this);
				
				// Registers the shared IPC receiver stub under this module's package so that the
				// service can route commands for that package to it.
				SkyContext.ipcService.addReceiver(transportid, getModulePackage(),
						SkyCmdTransporterIPC.getInstance().getIPCReceiver());
				
				// Reached only when every remote call above returns normally; on a RemoteException
				// the listener is never told that the connection is ready.
				dispatchCmdConnectInit();
			} catch (RemoteException e) {
				SkyLogger.e("ELRARO", "bind service throws  RemoteException " + e.getMessage());
				e.printStackTrace();
			}
		}
	};

	private String getModulePackage() {
		// Example: with modulePackageName null in an app whose package is a.b, this returns a.b.
		return modulePackageName != null ? modulePackageName : SkyContext.context.getPackageName();
	}

	public SkyApplication.SkyCmdConnectorListener getCmdConnectorListener() {
		return cmdConnectorListener;
	}

	@Override
	public void onResult(SkyCmd ack) {
		if (ack != null) {
			// The to-path names the class that is being answered, and the from-path is passed on
			// so the listener knows who replied; a malformed path is only logged.
			String frompath = ack.getCmdHeader().getFrom().toString();
			String topath = ack.getCmdHeader().getTo().toString();
			SkyCmdURI cmduri = null;
			try {
				cmduri = new SkyCmdURI(topath);
				String toClass = cmduri.getTargetClassName();
				this.onResult(toClass, frompath, ack.getCmdHeader().getCmd().toString(), ack.getCmdBody());
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (SkyCmdURI.SkyCmdPathErrorException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public SkyCmd onHandler(SkyCmd command) {
		if (command != null) {
			String frompath = command.getCmdHeader().getFrom().toString();
			String topath = command.getCmdHeader().getTo().toString();
			try {
				SkyCmdURI cmduri = new SkyCmdURI(topath);
				// Broadcast URIs go straight to the listener without the class check, and no reply
				// command is built for them.
				if (cmduri.isBroadcastUri()) {
					onBroadcast(frompath, cmduri.getCmd(),
							command.getCmdBody());
					return null;
				}

				String toClass = cmduri.getTargetClassName();
				// This is null when the target class does not match the listener, yet a reply
				// carrying a null body is still built below.
				byte[] body = onHandler(toClass, frompath, cmduri.getCmd(),
						command.getCmdBody());

				SkyCmdURI fromuri = new SkyCmdURI(frompath);
				// Replies to senders whose package contains the shown prefix go out at MAX
				// priority, and all others at MIN.
				if(fromuri.getCmdPackage().contains("com.elraro"))
					priority = Priority.MAX;
				else
					priority = Priority.MIN;

				// The reply swaps the endpoints: it comes from the scheme prefix, this module's
				// package, a slash and the addressed class, and it goes back to the original
				// from-path.
				String resfrompath = "elraro://"
						+ getModulePackage() + "/"
						+ toClass;
				String restopath = frompath;
				SkyCmdHeader header = new SkyCmdHeader(resfrompath, restopath,
						cmduri.getCmd(), priority, false, false);
				return new SkyCmd(header, body);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (SkyCmdURI.SkyCmdPathErrorException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private void onBroadcast(String fromtarget, String cmd, byte[] body) {
		// Broadcasts use the generic onHandler callback, and any bytes it returns are dropped.
		cmdConnectorListener.onHandler(fromtarget, cmd, body);

	}

	private byte[] onHandler(String classname, String fromtarget, String cmd,
			byte[] body) {
		byte[] res = null;
		// A command for another class name yields null without calling the listener.
		if (cmdConnectorListener.getCmdClassName().equals(classname)) {
			SkyStateEnum state = null;
			try {
				// valueOf throws for any name outside SkyStateEnum, which leaves state null so the
				// command is handled as an ordinary one. For example, cmd "pause" calls
				// requestPause, while "play" goes to onHandler.
				state = SkyStateEnum.valueOf(cmd);
			} catch (Exception e) {
				// do nothing
			}
			if (state == null) {
				res = cmdConnectorListener.onHandler(fromtarget, cmd, body);
			} else {
				switch (state) {
				case restart_to_forground:
					res = cmdConnectorListener.requestStartToForground(
							fromtarget, cmd, body);
					break;
				case restart_to_visible:
					res = cmdConnectorListener.requestStartToVisible(
							fromtarget, cmd, body);
					break;
				case resume:
					res = cmdConnectorListener.requestResume(fromtarget, cmd,
							body);
					break;
				case pause:
					res = cmdConnectorListener
							.requestPause(fromtarget, cmd, body);
					break;
				case release:
					res = cmdConnectorListener.requestRelease(fromtarget, cmd,
							body);
					break;
				// Any other enum constant falls back to the generic handler.
				default:
					res = cmdConnectorListener
							.onHandler(fromtarget, cmd, body);
					break;
				}
			}
		}
		return res;
	}

	private void onResult(String classname, String fromtarget, String cmd,
			byte[] body) {
		// Acknowledgements addressed to other classes are dropped without notice.
		if (cmdConnectorListener.getCmdClassName().equals(classname)) {
			cmdConnectorListener.onResult(fromtarget, cmd, body);
		}
	}

	// 发送一个命令
	public void sendCommand(SkyCmdURI cmduri, byte[] data) {
		// Nothing is sent until onServiceConnected has built the handler.
		if (cmdHandler != null) {
			// get target transporterid
			String topackagename = cmduri.getCmdPackage();
			try {
				// Resolves the destination package to the transport id that the service assigned
				// to it.
				int target = SkyContext.ipcService.getTargetTransportID(topackagename);

				// Same rule as for replies: a target package containing the shown prefix gets MAX,
				// anything else gets MIN.
				if (topackagename.contains("com.elraro"))
					priority = Priority.MAX;
				else
					priority = Priority.MIN;

				String frompath = "elraro://"
						+ getModulePackage() + "/"
						+ cmdConnectorListener.getCmdClassName();
				SkyCmdHeader header = new SkyCmdHeader(frompath,
						cmduri.getCmdUrl(), cmduri.getCmd(), priority,
						cmduri.isCmdNeedAck(), cmduri.isCmdIsOverride());
				SkyCmd sendcmd = new SkyCmd(header, data);
				// This instance is passed in its SkyCmdResListener role, whose onResult forwards
				// acknowledgements to the listener.
				cmdHandler.sendCommand(target, sendcmd, this);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	// 发送一个广播命令
	public void broadcastCmd(SkyCmdURI cmduri, byte[] data) {
		if (cmdHandler != null) {
			String frompath = "elraro://"
					+ getModulePackage() + "/"
					+ cmdConnectorListener.getCmdClassName();
			SkyCmdHeader header = new SkyCmdHeader(frompath,
					cmduri.getCmdUrl(), cmduri.getCmd(),
					Priority.MID, false, false);
			SkyCmd command = new SkyCmd(header, data);
			cmdHandler.broadcast(command);
		}
	}

	// 发送一个命令并返回执行结果
	public byte[] execCommand(SkyCmdURI cmduri, byte[] data) {
		if (cmdHandler != null) {
			// get target transporterid
			String topackagename = cmduri.getCmdPackage();
			
			try {
				int target = SkyContext.ipcService.getTargetTransportID(topackagename);
				
				if (topackagename.contains("com.elraro"))
					priority = Priority.MAX;
				else
					priority = Priority.MIN;
				String frompath = "elraro://"
						+ getModulePackage() + "/"
						+ cmdConnectorListener.getCmdClassName();
				SkyCmdHeader header = new SkyCmdHeader(frompath,
						cmduri.getCmdUrl(), cmduri.getCmd(), priority,
						cmduri.isCmdNeedAck(), cmduri.isCmdIsOverride());
				SkyCmd execmd = new SkyCmd(header, data);

				// Blocks until the reply command arrives and returns only its body. Null comes
				// back when there is no handler, when the reply is null or when a RemoteException
				// occurs.
				SkyCmd rescmd = cmdHandler.execCommand(target, execmd);
				if (rescmd != null) {
					return rescmd.getCmdBody();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	// 绑定服务失败或超时后重试绑定
	final class BindWatchDog implements Runnable {
		/**
		 * The no-argument Handler binds to the looper of the constructing thread, so construction
		 * needs a thread with a looper, and every retry runs on that thread.
		 */
		Handler watchDogHandler = new Handler();
		/**
		 * Retry delay in milliseconds after bindService returns false.
		 */
		int ONE_SECOND = 1000;
		/**
		 * Wait in milliseconds for onServiceConnected after a successful bindService; if the
		 * connection has not arrived by then, run binds again.
		 */
		int TIMEOUT_SECOND = 5000;
		/**
		 * Set only by stopWatchDog; once it is true, a run that is still queued does nothing.
		 */
		boolean isBindSuccess = false;

		@Override
		public void run() {
			if (!isBindSuccess) {
				Intent serviceIntent = new Intent();
				// Only the package differs; the service class name is the same for the default
				// package and for a custom one.
				if (bindPackageName != null)
					serviceIntent.setClassName(bindPackageName,
							"com.obbetia.tvos.ipcservice.SkyIPCService");
				else
					serviceIntent.setClassName("com.elraro.ipc",
							"com.obbetia.tvos.ipcservice.SkyIPCService");

				boolean bindsuccess = SkyContext.context.bindService(serviceIntent, mConnection,
						Context.BIND_AUTO_CREATE);
				SkyLogger.i("ELRARO", "bind service success? : " + bindsuccess);

				// Example: a false result retries after 1000 ms, while a true result still
				// schedules a check after 5000 ms that only stopWatchDog cancels.
				if (!bindsuccess)
					watchDogHandler.postDelayed(this, ONE_SECOND);
				else {
					SkyLogger.i("ELRARO", "start bind service timeout watchdog: " +
							SkyContext.context.getPackageName());

					watchDogHandler.postDelayed(this, TIMEOUT_SECOND);
				}
			}
		}

		public void startWatchDog() {
			// The first attempt runs on a later pass of the handler's message loop, not inside
			// this call.
			watchDogHandler.post(this);
		}

		public void stopWatchDog() {
			// The flag stops the loop even if the watchdog is posted again later, and
			// removeCallbacks drops the retry that is already queued.
			isBindSuccess = true;
			watchDogHandler.removeCallbacks(this);
		}
	}

	/**
	 * 派发命令连接的初始化
	 */
	private void dispatchCmdConnectInit() {

		// With a null listener the connection still completes, just without this callback.
		if (cmdConnectorListener != null) {
			cmdConnectorListener.onCmdConnectorInit();
		}

	}

	@Override
	public void sendCommand(SkyApplication.SkyCmdConnectorListener listener, SkyCmdURI cmduri,
			byte[] data) {
		// Replaces the stored listener with the caller's before sending, so later incoming
		// commands and results also go to it. A listener that is not a
		// SkyCmdProcessInstanceListener makes the cast throw ClassCastException.
		cmdConnectorListener = (SkyCmdProcessInstanceListener) listener;
		sendCommand(cmduri, data);
	}

	@Override
	public void broadcastCmd(SkyApplication.SkyCmdConnectorListener listener,
			SkyCmdURI cmduri, byte[] data) {
		// Same listener swap as in the sendCommand overload above.
		cmdConnectorListener = (SkyCmdProcessInstanceListener) listener;
		broadcastCmd(cmduri, data);
	}

	@Override
	public byte[] execCommand(SkyApplication.SkyCmdConnectorListener listener,
			SkyCmdURI cmduri, byte[] data) {
		// Same listener swap, then a blocking exec whose reply body is returned.
		cmdConnectorListener = (SkyCmdProcessInstanceListener) listener;
		return execCommand(cmduri, data);
	}

}
