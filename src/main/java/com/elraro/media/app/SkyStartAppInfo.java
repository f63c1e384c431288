package com.elraro.media.app;

/**
 * What the package manager tells of an installed app.
 */
public class SkyStartAppInfo {
	public int versionCode;
}
