package com.elraro.media.base;

import com.obbetia.framework.skysdk.util.SkyData;

/**
 * One item of a playlist: what kind of media it is, where to play it from and its title.
 */
public class SkyMediaItem {
	public enum SkyMediaType {
		NULL, MOVIE, LIVE, MUSIC, IMAGE, APP, APK
	}

	public SkyMediaType type = SkyMediaType.NULL;
	public String url;
	public String name;

	/**
	 * The item as the player apps receive it in their "item&lt;n&gt;" extras: SkyData bytes with the
	 * keys type, url and name.
	 */
	public byte[] getBytes() {
		SkyData data = new SkyData();
		data.add("type", type.toString());
		data.add("url", url);
		data.add("name", name);
		return data.toBytes();
	}
}
