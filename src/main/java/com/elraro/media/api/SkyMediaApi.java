/*
 * Launches media playback and other apps on a TV system, either by sending a serialized command to
 * a media service or by building Android intents directly. startApp picks the path by OS version.
 * On 5.0 and later it first sends a resource-conflict request. It then starts a player activity
 * for movie, live, music and image playlists, or checks readyToPlay before asking SkyStartApp to
 * start an app. getIntentApp resolves the same parameters into an Intent from the intent action, a
 * JSON skyAction, or the package and class names, with an optional redirect to a detail package.
 * One shared instance holds the IPC listener and the Context these methods use.
 */
package com.elraro.media.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obbetia.framework.skysdk.android.CoocaaOSTypeChecker;
import com.obbetia.framework.skysdk.ipc.SkyApplication;
import com.obbetia.framework.skysdk.ipc.SkyApplication.SkyCmdConnectorListener;
import com.obbetia.framework.skysdk.ipc.SkyCmdURI;
import com.obbetia.framework.skysdk.ipc.SkyCmdURI.SkyCmdPathErrorException;
import com.obbetia.framework.skysdk.ipc.SkyContext;
import com.obbetia.framework.skysdk.util.SkyJSONUtil;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;
import com.elraro.media.app.SkyStartApp;
import com.elraro.media.app.SkyStartAppInfo;
import com.elraro.media.base.SkyMediaItem;
import com.elraro.media.base.SkyMediaItem.SkyMediaType;
import com.elraro.media.defines.SendCmdToTvService;
import com.elraro.media.defines.SystemApiParamResConflict;
import com.elraro.media.handler.SkyMediaOperatePathDefs.SkyMediaOperatePathEnum;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SkyMediaApi {
	private static final String tag = "SkyMediaApi";
	/**
	 * Created by the first getInstance(listener) call; the no-argument getInstance returns null
	 * until then.
	 */
	private static SkyMediaApi instance = null;
	/**
	 * Receives IPC command results; both startPlayer overloads do nothing while it is null.
	 */
	private SkyCmdConnectorListener listener = null;
	/**
	 * Command URI prefix for the media service; the command name is appended, so start_app yields
	 * a URI ending in cmd=start_app.
	 */
	private final static String cmdHeader = "elraro://com.elraro.media/com.elraro.media.service.main.MediaService?cmd=";
	/**
	 * Defaults to SkyContext's context; the 5.0+ branch of startApp and readyToPlay launch through
	 * it, so it must be non-null there.
	 */
	private Context mContext = null;

	public SkyMediaApi(SkyCmdConnectorListener l) {
		listener = l;
		mContext = SkyContext.getContext();
	}

	/**
	 * Locking on the class prevents two instances; only the listener passed on the first call is
	 * kept and later listeners are ignored.
	 */
	public static SkyMediaApi getInstance(SkyCmdConnectorListener listener) {
		synchronized (SkyMediaApi.class) {
			if (instance == null) {
				instance = new SkyMediaApi(listener);
			}
			return instance;
		}
	}

	/**
	 * Unsynchronized read that returns null if getInstance(listener) has not run yet.
	 */
	public static SkyMediaApi getInstance() {
		return instance;
	}

	/**
	 * Replaces the constructor's context; needed when SkyContext had none, since startApp
	 * otherwise logs and returns without launching.
	 */
	public void setContext(Context context) {
		mContext = context;
	}

	// 5.0及以上使用
	private SystemApiParamResConflict getTVParam(SkyMediaApiParam param) {
		SystemApiParamResConflict param_tv = new SystemApiParamResConflict();
		param_tv.clsName = param.getClsName();
		param_tv.pkgName = param.getPkgName();
		param_tv.intentAction = param.getIntentAction();
		param_tv.skyAction = param.getSkyAction();
		// isPlayer is true for every media type except APP, so APK is also reported as a player.
		if (param.getType() != SkyMediaType.APP)
			param_tv.isPlayer = true;
		else
			param_tv.isPlayer = false;
		return param_tv;
	}

	public void startApp(SkyMediaApiParam param) {
		// Systems below 5.0 hand everything over: the whole param is serialized and sent to the
		// media service as start_app, and no local intent or broadcast follows.
		if (!CoocaaOSTypeChecker.isCoocaaOSUpper5_0()) {
			android.util.Log.i("StartApp", " ---- 4.X ----- start ");
			try {
				SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + "start_app");
				// URI and path errors are only printed, so a failure here is silent to the caller.
				SkyApplication.getApplication().execCommand(listener, cmdUrl, param.getBytes());
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (SkyCmdPathErrorException e) {
				e.printStackTrace();
			}
		} else {
			// The context check comes before the conflict request, so with no context nothing is
			// sent at all.
			if (mContext == null) {
				android.util.Log.i("SkyMediaApi", "mContext == null, please setContext()");
				return;
			}
			// 资源冲突处理
			SendCmdToTvService.resourceConflictSolve(listener, getTVParam(param));
			/** 相关媒体类型特殊处理 */
			if (param.getType() == SkyMediaType.MOVIE || param.getType() == SkyMediaType.LIVE) {
				// Each player gets the playlist as extras: size, startindex, and item0 to
				// item(n-1) holding each item's serialized bytes; e.g. three items with playat 1
				// give size 3, startindex 1 and item0 to item2.
				String pkgName = param.getCallerPkgName();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setClassName("com.elraro.player", "com.elraro.player.Player");
				android.util.Log.i("SkyMediaApi", "VideoPlayer pkgName:" + pkgName);
				intent.putExtra("mediaservice", pkgName);
				intent.putExtra("size", param.getPlaylist().length);
				intent.putExtra("startindex", param.getPlayat());
				for (int i = 0; i < param.getPlaylist().length; i++) {
					intent.putExtra("item" + i, param.getPlaylist()[i].getBytes());
				}
				// NEW_TASK is required because mContext may not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				// Movie and live return here, so unlike the other types they send no appStartMsg
				// broadcast.
				return;
			} else if (param.getType() == SkyMediaType.MUSIC) {
				String pkgName = param.getCallerPkgName();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setClassName("com.elraro.musicplayer", "com.elraro.musicplayer.Player");
				android.util.Log.i("SkyMediaApi", "VideoPlayer pkgName:" + pkgName);
				intent.putExtra("mediaservice", pkgName);
				intent.putExtra("size", param.getPlaylist().length);
				intent.putExtra("startindex", param.getPlayat());
				for (int i = 0; i < param.getPlaylist().length; i++) {
					intent.putExtra("item" + i, param.getPlaylist()[i].getBytes());
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} else if (param.getType() == SkyMediaType.IMAGE) {
				String pkgName = param.getCallerPkgName();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setClassName("com.elraro.pictureplayer", "com.elraro.pictureplayer.activity.PlayerActivity");
				intent.putExtra("mediaservice", pkgName);
				intent.putExtra("size", param.getPlaylist().length);
				intent.putExtra("startindex", param.getPlayat());
				for (int i = 0; i < param.getPlaylist().length; i++) {
					intent.putExtra("item" + i, param.getPlaylist()[i].getBytes());
				}

				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} else if (param.getType() == SkyMediaType.APP) {
				// readyToPlay runs first because it can rewrite the param's package, class and
				// extras toward the detail package, and SkyStartApp is then given the rewritten
				// param.
				if (readyToPlay(param)) {
					// When the caller has already launched the app, neither a start nor a
					// broadcast follows.
					if (param.isAlreadyStartedByCaller()) {
						return;
					}
					SkyStartApp.getSkyAppService(mContext).startApp(param);
				}
			} else if (param.getType() == SkyMediaType.APK) {
				/**
				 * 安装包安装接口
				 */
			}
			// Reached by music, image, APK, any other type, and APP when it is not ready or not
			// already started; an APP that fails readyToPlay still broadcasts.
			android.util.Log.i("SkyMediaApi", "start app msg  broadcase");
			sendAndroidBroadcast("appStartMsg", param);
		}
	}

	/**
	 * Uses the command as the intent action and attaches an appMsg bundle holding the package name
	 * and the type's enum name; it sends through SkyContext.context, not mContext.
	 */
	private void sendAndroidBroadcast(String cmd, SkyMediaApiParam param) {
		android.util.Log.i("SkyMediaApi", "send Android Broadcast for start app msg");
		Intent intent = new Intent();
		intent.setAction(cmd);
		Bundle bundle = new Bundle();
		bundle.putString("pkgName", param.getPkgName());
		bundle.putString("type", param.getType().toString());
		intent.putExtra("appMsg", bundle);
		SkyContext.context.sendBroadcast(intent);
		android.util.Log.i("SkyMediaApi", "sendBroadcase fin");
	}

	/**
	 * Checks sources in priority order: a non-empty intent action, then a skyAction JSON, then the
	 * package name; only the first present source is examined.
	 */
	private boolean readyToPlay(SkyMediaApiParam mediaParam) {
		if (mediaParam.getIntentAction() != null && !mediaParam.getIntentAction().equals("")) {
			android.util.Log.i("SkyMediaApi", "read to start app by intent:" + mediaParam.getIntentAction());
			return true;
		} else if (mediaParam.getSkyAction() != null) {
			android.util.Log.i("SkyMediaApi", "read to start app by skyAction:" + mediaParam.getSkyAction());
			// The JSON is mapped onto ClientAction; actionType must match an enum constant name
			// exactly, e.g. apk, or valueOf throws and the result is false.
			ClientAction action = SkyJSONUtil.getInstance().parseObject(mediaParam.getSkyAction(), ClientAction.class);
			if (action != null) {
				ClientAction.actType type = null;
				try {
					type = ClientAction.actType.valueOf(action.actionType);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (type == null) {
					android.util.Log.i("SkyMediaApi", "read to play false,because action type is unknown");
					return false;
				}

				switch (type) {
				case apk:
					// apk is ready only when the package manager has a launch intent for
					// actionTarget.
					Intent mIntent = mContext.getPackageManager().getLaunchIntentForPackage(action.actionTarget);
					if (mIntent != null) {
						return true;
					}
					break;
				case playerActivity:
					if (action.actionTarget != null && !action.actionTarget.equals("")) {
						// This one target is accepted without an install check; any other
						// non-empty target must be installed.
						if (action.actionTarget.equals("com.voole.webepg")) {
							return true;
						} else if (SkyStartApp.getSkyAppService(mContext).getAppExist(action.actionTarget)) {
							return true;
						}
					}
					break;
				// Broadcast, http and command actions need no installed package, so they are
				// always ready.
				case playerBroadcast:
					return true;
				case http:
					return true;
				case command:
					return true;

				}
			}
		} else if (mediaParam.getPkgName() != null) {

			android.util.Log.i("SkyMediaApi", "read to start app by pkg name :" + mediaParam.getPkgName());
			// With a detail package set, either the main package or the detail package can make
			// the target ready, and the param may be redirected.
			if (mediaParam.getDetailTargetPkg() != null && mediaParam.getDetailTargetPkg().length() > 0) {
				String detailPkg = mediaParam.getDetailTargetPkg();
				String versionCode = mediaParam.getVersionCode();
				if (SkyStartApp.getSkyAppService(mContext).getAppExist(mediaParam.getPkgName())) {
					if (versionCode != null && versionCode.length() > 0) {
						int ver = -1;
						try {
							// An unparsable version stays -1, so the comparison below accepts any
							// app info whose versionCode is at least -1.
							ver = Integer.parseInt(versionCode);
						} catch (Exception e) {
							e.printStackTrace();
						}
						SkyStartAppInfo app = SkyStartApp.getSkyAppService(mContext).getAppInfo(mediaParam.getPkgName());
						// Example: required 120 and installed 118 fails; if the detail package is
						// installed, the param is redirected to it with its extras and class,
						// otherwise the main package is kept, and both cases return true.
						if (app != null && app.versionCode >= ver) {
							return true;
						} else if (SkyStartApp.getSkyAppService(mContext).getAppExist(detailPkg)) {
							mediaParam.setStartAppExtra(mediaParam.getDetailExtra(), 0);
							mediaParam.setStartAppPackageName(detailPkg, mediaParam.getDetailTargetcls());
						}
					}
					// An installed main package makes the result true whatever the version check
					// found.
					return true;
				} else {
					android.util.Log.i("SkyMediaApi", "read to start app detailPkg :" + detailPkg);
					android.util.Log.i("SkyMediaApi", "read to start app detailPkg :" + mediaParam.getDetailTargetcls());
					// With the main package missing, the detail package is used instead when
					// installed; otherwise control falls to the plain package check below.
					if (SkyStartApp.getSkyAppService(mContext).getAppExist(detailPkg)) {
						mediaParam.setStartAppExtra(mediaParam.getDetailExtra(), 0);
						mediaParam.setStartAppPackageName(detailPkg, mediaParam.getDetailTargetcls());
						return true;
					}
				}
			}

			android.util.Log.i("SkyMediaApi", "this is the real to start pkg:" + mediaParam.getPkgName());
			// A named class only needs the package to exist; without one, the package must pass
			// getAppExistByMain.
			if (mediaParam.getClsName() != null && !mediaParam.getClsName().equals("")) {
				if (SkyStartApp.getSkyAppService(mContext).getAppExist(mediaParam.getPkgName())) {
					return true;
				}
			} else {

				if (SkyStartApp.getSkyAppService(mContext).getAppExistByMain(mediaParam.getPkgName())) {
					return true;
				}
			}
		}
		// Also reached when the skyAction fails to parse or an apk or playerActivity target is
		// unavailable.
		android.util.Log.e("SkyMediaApi", "read to play false,becaus the pkg or  the class is not existed");
		return false;

	}

	/**
	 * 获取启动一个Activity 的Intent
	 */
	public Intent getIntentApp(Context context, SkyMediaApiParam mediaParam) {
		Intent mIntent = null;
		// Sources are tried in the same order as in readyToPlay, but here any non-null action
		// string, even an empty one, selects this branch, and ACTION_MAIN is replaced by it.
		if (mediaParam.getIntentAction() != null) {
			mIntent = new Intent(Intent.ACTION_MAIN);
			mIntent.setAction(mediaParam.getIntentAction());
		} else if (mediaParam.getSkyAction() != null) {
			ClientAction action = SkyJSONUtil.getInstance().parseObject(mediaParam.getSkyAction(), ClientAction.class);
			if (action != null) {
				ClientAction.actType type = null;
				try {
					type = ClientAction.actType.valueOf(action.actionType);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An unknown or null actionType resolves to nothing, as in readyToPlay.
				if (type == null) {
					return null;
				}

				switch (type) {
				case apk:

					if (action.actionTarget != null && !action.actionTarget.equals("")) {
						mIntent = context.getPackageManager().getLaunchIntentForPackage(action.actionTarget);
					}
					// Returns directly, so data, extras, flags and the detail-package handling
					// below are skipped; the result is null when there is no target or no launch
					// intent.
					return mIntent;
				case playerActivity:
					// The hard-coded target maps to a fixed jump activity carrying only the
					// converted parameters; with empty params it returns null.
					if (action.actionTarget != null && action.actionTarget.equals("com.voole.webepg")) {
						if (action.actionParams != null && !action.actionParams.equals("")) {
							Bundle bundle = getVooleActionBundle(action.actionParams);
							mIntent = new Intent(Intent.ACTION_MAIN);
							mIntent.setClassName("com.elraro.movieplatform", "com.elraro.movieplatform.JumpActivity");
							mIntent.putExtras(bundle);
							mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						return mIntent;
					} else if (action.actionTargetParams != null && !action.actionTargetParams.equals("") && action.actionTarget != null && !action.actionTarget.equals("")) {
						mIntent = new Intent(Intent.ACTION_MAIN);
						mIntent.setClassName(action.actionTarget, action.actionTargetParams);
					} else if (action.actionTarget != null && !action.actionTarget.equals("")) {
						mIntent = context.getPackageManager().getLaunchIntentForPackage(action.actionTarget);
					}
					// With params, the intent gets them plus the caller's package as pkgName and
					// returns early; without params it breaks and continues to the common tail.
					if (mIntent != null && action.actionParams != null && !action.actionParams.equals("")) {
						Bundle bundle = getSkyActionBundle(action.actionParams);
						bundle.putString("pkgName", mediaParam.getCallerPkgName());
						mIntent.putExtras(bundle);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						return mIntent;
					}
					break;
				case playerBroadcast:
					// actionTarget serves as the broadcast action; the broadcast is sent here and
					// null is returned, so nothing is started.
					Intent intentBroadcast = new Intent(action.actionTarget);
					intentBroadcast.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intentBroadcast.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentBroadcast.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					Bundle bundle = getSkyActionBundle(action.actionParams);
					bundle.putString("pkgName", mediaParam.getCallerPkgName());
					intentBroadcast.putExtras(bundle);
					context.sendBroadcast(intentBroadcast);
					return null;
				// command and http build no intent, but the detail-package logic below can still
				// supply one.
				case command:
					break;
				case http:
					break;
				}

			}

		} else if (mediaParam.getPkgName() != null && mediaParam.getClsName() != null && !mediaParam.getClsName().equals("")) {

			// A package with a non-empty class gives an explicit component; a package alone gives
			// its launcher intent, which may be null.
			mIntent = new Intent(Intent.ACTION_MAIN);
			mIntent.setClassName(mediaParam.getPkgName(), mediaParam.getClsName());
		} else if (mediaParam.getPkgName() != null) {
			mIntent = context.getPackageManager().getLaunchIntentForPackage(mediaParam.getPkgName());
		}

		android.util.Log.i("SkyMediaApi", "read to start app by pkg name :" + mediaParam.getPkgName());
		// Same detail rules as readyToPlay, but here they also replace the intent: an explicit
		// component when detailTargetcls is non-empty, else the detail package's launcher intent.
		if (mediaParam.getDetailTargetPkg() != null && mediaParam.getDetailTargetPkg().length() > 0) {
			String detailPkg = mediaParam.getDetailTargetPkg();
			String versionCode = mediaParam.getVersionCode();
			if (SkyStartApp.getSkyAppService(context).getAppExist(mediaParam.getPkgName())) {
				if (versionCode != null && versionCode.length() > 0) {
					int ver = -1;
					try {
						ver = Integer.parseInt(versionCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
					SkyStartAppInfo app = SkyStartApp.getSkyAppService(context).getAppInfo(mediaParam.getPkgName());
					// The installed version meets the requirement, so the intent built above is
					// kept.
					if (app != null && app.versionCode >= ver) {
						// 已安装版本满足要求，保持原 Intent
					} else if (SkyStartApp.getSkyAppService(context).getAppExist(detailPkg)) {
						mediaParam.setStartAppExtra(mediaParam.getDetailExtra(), 0);
						mediaParam.setStartAppPackageName(detailPkg, mediaParam.getDetailTargetcls());
						if (mediaParam.getDetailTargetcls() != null && !mediaParam.getDetailTargetcls().equals("")) {

							mIntent = new Intent(Intent.ACTION_MAIN);
							mIntent.setClassName(detailPkg, mediaParam.getDetailTargetcls());

						} else {
							mIntent = context.getPackageManager().getLaunchIntentForPackage(detailPkg);
						}
					}
				}
			} else {
				android.util.Log.i("SkyMediaApi", "read to start app detailPkg :" + detailPkg);
				android.util.Log.i("SkyMediaApi", "read to start app detailPkg :" + mediaParam.getDetailTargetcls());
				if (SkyStartApp.getSkyAppService(context).getAppExist(detailPkg)) {
					mediaParam.setStartAppExtra(mediaParam.getDetailExtra(), 0);
					mediaParam.setStartAppPackageName(detailPkg, mediaParam.getDetailTargetcls());
					if (mediaParam.getDetailTargetcls() != null && !mediaParam.getDetailTargetcls().equals("")) {
						mIntent = new Intent(Intent.ACTION_MAIN);
						mIntent.setClassName(detailPkg, mediaParam.getDetailTargetcls());
					} else {
						mIntent = context.getPackageManager().getLaunchIntentForPackage(detailPkg);
					}

				}
			}
		}
		// Every non-null intent that reaches here, including a detail redirect, gets the data URI,
		// the string extras and the flags; null is returned unchanged.
		if (mIntent != null) {
			if (mediaParam.getData() != null && !mediaParam.getData().equals("")) {
				mIntent.setData(Uri.parse(mediaParam.getData()));
			}
			if (mediaParam.getIntentExtra() != null && mediaParam.getIntentExtra().size() > 0) {
				Bundle bundle = new Bundle();
				Set<Entry<String, String>> set = mediaParam.getIntentExtra().entrySet();
				Iterator<Entry<String, String>> it = set.iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> entry = it.next();
					bundle.putString(entry.getKey(), entry.getValue());
				}
				mIntent.putExtras(bundle);
			}
			// The caller's flags are OR'd with NEW_TASK, so a flag value of 0 leaves only
			// NEW_TASK.
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | mediaParam.getIntentFlag());
		}

		return mIntent;
	}

	/**
	 * Builds extras for the jump activity: only the key mid is copied, renamed to id, and two
	 * fixed entries are added; e.g. {"mid":"42","x":"1"} gives id=42 plus company and uiType.
	 */
	private Bundle getVooleActionBundle(String actionParams) {
		Bundle bundle = new Bundle();
		HashMap paramMap = SkyJSONUtil.getInstance().parseObject(actionParams, HashMap.class);
		if (paramMap == null) // missing or not JSON
			paramMap = new HashMap();
		Iterator iter = paramMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();

			if (key != null && val != null) {
				String keyStr = key.toString();
				String valStr = val.toString();
				android.util.Log.i("SkyMediaApi", "key = " + keyStr);
				android.util.Log.i("SkyMediaApi", "val = " + valStr);
				if (keyStr.equals("mid")) {
					// mid 作为 id 传递
					bundle.putString("id", valStr);
				}
			}
		}
		bundle.putString("company", "voole");
		bundle.putString("uiType", "detail");
		return bundle;
	}

	/**
	 * Converts a flat JSON object into string extras via toString, so a number 5 becomes "5";
	 * entries with a null key or value are dropped.
	 */
	private Bundle getSkyActionBundle(String actionParams) {
		Bundle bundle = new Bundle();
		HashMap paramMap = SkyJSONUtil.getInstance().parseObject(actionParams, HashMap.class);
		if (paramMap == null) // missing or not JSON
			paramMap = new HashMap();
		Iterator iter = paramMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();

			if (key != null && val != null) {
				String keyStr = key.toString();
				String valStr = val.toString();
				android.util.Log.i("SkyMediaApi", "key = " + keyStr);
				android.util.Log.i("SkyMediaApi", "val = " + valStr);
				bundle.putString(keyStr, valStr);

			}
		}
		return bundle;
	}

	/**
	 * Wraps the items in a fresh param and goes through startApp; nothing happens for a null or
	 * empty array, a first item of type NULL, or a null listener.
	 */
	public void startPlayer(SkyMediaItem items[], int startAt) {
		if (items == null || items.length <= 0 || items[0].type == SkyMediaType.NULL)
			return;
		SkyMediaApiParam param = new SkyMediaApiParam();
		param.setPlayList(items, startAt);

		if (listener != null) {
			startApp(param);
		}
	}

	/**
	 * Same as the two-argument form, but also requires an operate path and stores it in the param.
	 */
	public void startPlayer(SkyMediaItem items[], int startAt, SkyMediaOperatePathEnum operatePath) {
		if (items == null || items.length <= 0 || items[0].type == SkyMediaType.NULL || operatePath == null)
			return;
		SkyMediaApiParam param = new SkyMediaApiParam();
		param.setPlayList(items, startAt);
		param.setOperatePath(operatePath);
		if (listener != null) {
			startApp(param);
		}
	}

	/**
	 * Static and independent of the singleton. With null items it sends size 0 and no item extras.
	 * Nothing starts when the 4K player is not installed.
	 */
	public static void start4KPlayer(Context context, SkyMediaItem items[], int startAt) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.elraro.pictureplayer4K");
		if (intent == null) {
			return;
		}
		if (items != null && items.length > 0) {
			// Items are numbered from item0 in array order; startAt is passed on without a range
			// check.
			int index = 0;
			for (SkyMediaItem item : items) {
				intent.putExtra("item" + index, item.getBytes());
				index++;
			}
		}
		intent.putExtra("size", items != null ? items.length : 0);
		intent.putExtra("startindex", startAt);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * Asks the local media activity over IPC whether it is running and deserializes the reply as a
	 * Boolean; a null reply or a URI or path error gives false.
	 */
	public boolean localIsRunning() {
		// Shadows the class field so the command goes to the local media activity rather than the
		// media service.
		String cmdHeader = "elraro://com.elraro.localmedia/com.elraro.localmedia.MainActivity?cmd=";
		try {
			SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + "isRunning");
			byte[] body = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);
			if (body != null){
				return SkyObjectByteSerialzie.toObject(body, Boolean.class);
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (SkyCmdPathErrorException e) {
			e.printStackTrace();
		}
		
		return false;
	}
}
