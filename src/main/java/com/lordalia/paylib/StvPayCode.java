/*
 * Integer result codes passed to OnStvPayResultListener for success, error and cancel.
 */
package com.lordalia.paylib;

public class StvPayCode {

	/**支付成功代码*/
	public static final int STV_PAYMENT_SUCCESS = 0;
	
	/**支付被取消*/
	public static final int STV_PAYMENT_CANCEL = -2;
	
	/**支付发生异常*/
	public static final int STV_PAYMENT_ERROR = -1;
}
