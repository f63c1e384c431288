// Stand-in for Amazon's in-app purchasing service (see PurchasingService): only what Unibill uses.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
	FULFILLED, UNAVAILABLE
}
