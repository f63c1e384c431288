/*
 * Holds everything one start needs and turns it into the SkyData bytes sent onward. Callers fill
 * it through the setters, with setPlayList for a player start or the package, intent action,
 * skyAction and extras for an app start, then read it back through the getters or getBytes.
 * getType derives the start's type from the playlist, so one object covers both kinds of start.
 * getBytes writes every scalar field on each call, and adds the extras, operate path and playlist
 * only when they are set.
 */
package com.elraro.media.api;

import com.elraro.media.base.SkyMediaItem;
import com.elraro.media.base.SkyMediaItem.SkyMediaType;
import com.elraro.media.handler.SkyMediaOperatePathDefs.SkyMediaOperatePathEnum;
import com.obbetia.framework.skysdk.util.SkyData;

import java.util.Map;

/**
 * Describes one start: a playlist for a player, or an app by intent action, by skyAction JSON
 * (ClientAction) or by package, with what the launch carries and a detail package to fall back
 * on when the main one is missing or too old.
 */
public class SkyMediaApiParam {
	private SkyMediaItem[] playlist;
	/**
	 * Index into playlist of the item to start with; nothing here checks it against the playlist's
	 * length.
	 */
	private int playat;
	private SkyMediaOperatePathEnum operatePath;
	private String pkgName;
	private String clsName;
	private String intentAction;
	private String skyAction;
	private String data;
	private Map<String, String> intentExtra;
	/**
	 * Set together with intentExtra by setStartAppExtra; it stays 0 until then.
	 */
	private int intentFlag;
	private String detailTargetPkg;
	private String detailTargetcls;
	private Map<String, String> detailExtra;
	private String versionCode;
	private String callerPkgName;
	private boolean alreadyStartedByCaller;

	public void setPlayList(SkyMediaItem[] items, int startAt) {
		// The array itself is kept, not a copy, so later changes to its items show up in getBytes.
		playlist = items;
		playat = startAt;
	}

	public void setOperatePath(SkyMediaOperatePathEnum path) {
		operatePath = path;
	}

	public void setStartAppPackageName(String pkg, String cls) {
		pkgName = pkg;
		clsName = cls;
	}

	public void setStartAppExtra(Map<String, String> extra, int flag) {
		intentExtra = extra;
		intentFlag = flag;
	}

	public void setIntentAction(String intentAction) {
		this.intentAction = intentAction;
	}

	public void setSkyAction(String skyAction) {
		this.skyAction = skyAction;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setDetailTargetPkg(String detailTargetPkg) {
		this.detailTargetPkg = detailTargetPkg;
	}

	public void setDetailTargetcls(String detailTargetcls) {
		this.detailTargetcls = detailTargetcls;
	}

	public void setDetailExtra(Map<String, String> detailExtra) {
		this.detailExtra = detailExtra;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void setCallerPkgName(String callerPkgName) {
		this.callerPkgName = callerPkgName;
	}

	public void setAlreadyStartedByCaller(boolean alreadyStartedByCaller) {
		this.alreadyStartedByCaller = alreadyStartedByCaller;
	}

	/** The first playlist item's type, or APP for an app start. */
	public SkyMediaType getType() {
		// Example: a playlist of a MUSIC item then a MOVIE item gives MUSIC; a null or empty array
		// gives APP; a first item whose type was never set gives NULL.
		return playlist != null && playlist.length > 0 ? playlist[0].type : SkyMediaType.APP;
	}

	public SkyMediaItem[] getPlaylist() {
		return playlist;
	}

	public int getPlayat() {
		return playat;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getClsName() {
		return clsName;
	}

	public String getIntentAction() {
		return intentAction;
	}

	public String getSkyAction() {
		return skyAction;
	}

	public String getData() {
		return data;
	}

	public Map<String, String> getIntentExtra() {
		return intentExtra;
	}

	public int getIntentFlag() {
		return intentFlag;
	}

	public String getDetailTargetPkg() {
		return detailTargetPkg;
	}

	public String getDetailTargetcls() {
		return detailTargetcls;
	}

	public Map<String, String> getDetailExtra() {
		return detailExtra;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public String getCallerPkgName() {
		return callerPkgName;
	}

	public boolean isAlreadyStartedByCaller() {
		return alreadyStartedByCaller;
	}

	private static SkyData map(Map<String, String> values) {
		// Copies each entry into a fresh SkyData, so a whole extras map goes in as one nested
		// value; an empty map gives an empty SkyData.
		SkyData data = new SkyData();
		for (Map.Entry<String, String> e : values.entrySet()) {
			data.add(e.getKey(), e.getValue());
		}
		return data;
	}

	/**
	 * What the media service receives with start_app: SkyData bytes of every value set, under the
	 * field names; extras as nested SkyData, the playlist as size, playat and item0..item(size-1).
	 */
	public byte[] getBytes() {
		SkyData bytes = new SkyData();
		bytes.add("type", getType().toString());
		bytes.add("pkgName", pkgName);
		bytes.add("clsName", clsName);
		bytes.add("intentAction", intentAction);
		bytes.add("skyAction", skyAction);
		bytes.add("data", data);
		// intentFlag and alreadyStartedByCaller are primitives, so they are written even when
		// never set, as 0 and false.
		bytes.add("intentFlag", intentFlag);
		bytes.add("detailTargetPkg", detailTargetPkg);
		bytes.add("detailTargetcls", detailTargetcls);
		bytes.add("versionCode", versionCode);
		bytes.add("callerPkgName", callerPkgName);
		bytes.add("alreadyStartedByCaller", alreadyStartedByCaller);
		// These four keys are missing from the bytes when their value is null, unlike the string
		// fields above.
		if (intentExtra != null) {
			bytes.add("intentExtra", map(intentExtra));
		}
		if (detailExtra != null) {
			bytes.add("detailExtra", map(detailExtra));
		}
		if (operatePath != null) {
			bytes.add("operatePath", operatePath.toString());
		}
		if (playlist != null) {
			// Example: three items with playat 1 give size 3, playat 1 and the keys item0, item1
			// and item2, each holding that item's own SkyData bytes.
			bytes.add("size", playlist.length);
			bytes.add("playat", playat);
			for (int i = 0; i < playlist.length; i++) {
				bytes.add("item" + i, playlist[i].getBytes());
			}
		}
		return bytes.toBytes();
	}
}
