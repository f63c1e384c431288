package com.elraro.media.defines;

/**
 * What the TV service needs to know to free the resources (decoder, display) for a new player or
 * app.
 */
public class SystemApiParamResConflict {
	public String clsName;
	public String pkgName;
	public String intentAction;
	public String skyAction;
	public boolean isPlayer;
}
