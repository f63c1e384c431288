package com.obbetia.framework.skysdk.schema;

/**
 * How urgent a command is; commands to the system's own modules go at MAX.
 */
public enum Priority {
	MIN, MID, MAX
}
