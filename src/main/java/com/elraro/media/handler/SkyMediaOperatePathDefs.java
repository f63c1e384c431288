package com.elraro.media.handler;

public class SkyMediaOperatePathDefs {
	/**
	 * Where a play request came from.
	 */
	public enum SkyMediaOperatePathEnum {
		LOCAL, ONLINE, DLNA
	}
}
