package com.obbetia.framework.skysdk.ipc;

/**
 * Commands, by name, that ask a module to change its state; each has its own listener method.
 */
public enum SkyStateEnum {
	restart_to_forground, restart_to_visible, resume, pause, release
}
