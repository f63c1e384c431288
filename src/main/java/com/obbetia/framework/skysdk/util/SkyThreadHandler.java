/*
 * Abstract Runnable with no members; it is the task type SkyThreadPool.addHandler accepts.
 */
package com.obbetia.framework.skysdk.util;

public abstract class SkyThreadHandler implements Runnable {

}
