/*
 * Callback receiving a StvPayCode result with the server response on success, error text
 * otherwise.
 */
package com.lordalia.paylib;

public interface OnStvPayResultListener{
	public void onStvpayProcessor(int result,String errorMsg);
}
