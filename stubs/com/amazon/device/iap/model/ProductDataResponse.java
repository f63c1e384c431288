// Stand-in for Amazon's in-app purchasing service (see PurchasingService): only what Unibill uses.
package com.amazon.device.iap.model;

import java.util.Map;

public class ProductDataResponse {
	public enum RequestStatus {
		SUCCESSFUL, FAILED, NOT_SUPPORTED
	}

	private final RequestStatus status;
	private final Map<String, Product> productData;

	public ProductDataResponse(RequestStatus status, Map<String, Product> productData) {
		this.status = status;
		this.productData = productData;
	}

	public RequestStatus getRequestStatus() {
		return status;
	}

	/** The requested products that are in the catalogue, by SKU. */
	public Map<String, Product> getProductData() {
		return productData;
	}
}
