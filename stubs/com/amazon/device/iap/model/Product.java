// Stand-in for Amazon's in-app purchasing service (see PurchasingService): only what Unibill uses.
package com.amazon.device.iap.model;

public class Product {
	private final String title;
	private final String description;
	private final String price;

	public Product(String title, String description, String price) {
		this.title = title;
		this.description = description;
		this.price = price;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/** The localized price text, e.g. "$1.99". */
	public String getPrice() {
		return price;
	}
}
