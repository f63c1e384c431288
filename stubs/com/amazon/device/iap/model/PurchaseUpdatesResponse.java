// Stand-in for Amazon's in-app purchasing service (see PurchasingService): only what Unibill uses.
package com.amazon.device.iap.model;

import java.util.List;

public class PurchaseUpdatesResponse {
	public enum RequestStatus {
		SUCCESSFUL, FAILED, NOT_SUPPORTED
	}

	private final RequestStatus status;
	private final List<Receipt> receipts;
	private final boolean hasMore;

	public PurchaseUpdatesResponse(RequestStatus status, List<Receipt> receipts, boolean hasMore) {
		this.status = status;
		this.receipts = receipts;
		this.hasMore = hasMore;
	}

	public RequestStatus getRequestStatus() {
		return status;
	}

	/** One page of the user's receipts. */
	public List<Receipt> getReceipts() {
		return receipts;
	}

	/** Whether getPurchaseUpdates(false) gives another page. */
	public boolean hasMore() {
		return hasMore;
	}
}
