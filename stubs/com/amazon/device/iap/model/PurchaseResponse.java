// Stand-in for Amazon's in-app purchasing service (see PurchasingService): only what Unibill uses.
package com.amazon.device.iap.model;

public class PurchaseResponse {
	public enum RequestStatus {
		SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED
	}

	private final RequestStatus status;
	private final Receipt receipt;

	public PurchaseResponse(RequestStatus status, Receipt receipt) {
		this.status = status;
		this.receipt = receipt;
	}

	public RequestStatus getRequestStatus() {
		return status;
	}

	/** The new purchase's receipt; null unless SUCCESSFUL. */
	public Receipt getReceipt() {
		return receipt;
	}
}
