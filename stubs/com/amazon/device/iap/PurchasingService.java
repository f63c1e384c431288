// Stand-in for Amazon's in-app purchasing service: the one build that the registry serves lacks
// IS_SANDBOX_MODE, which Unibill reads. Like the real service it answers each request later, on the
// main thread, through the registered listener, from its own state: no user is signed in, the
// catalogue is empty and nothing is bought or allowed until a test's own call says so (signIn,
// addProduct, allowPurchase, own). Without a signed-in user every request fails.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {
	public static final boolean IS_SANDBOX_MODE = true;
	/** Receipts per page of purchase updates. */
	public static final int PAGE_SIZE = 10;

	private static PurchasingListener listener;
	private static String userId;
	private static String marketplace;
	private static final Map<String, Product> catalogue = new HashMap<String, Product>();
	private static final Set<String> allowed = new HashSet<String>();
	private static final List<Receipt> receipts = new ArrayList<Receipt>();
	private static final Set<String> fulfilled = new HashSet<String>();
	private static int updatesCursor = 0;

	private PurchasingService() {
	}

	public static synchronized void registerListener(Context context, PurchasingListener purchasingListener) {
		listener = purchasingListener;
	}

	private static void answer(Runnable delivery) {
		new Handler(Looper.getMainLooper()).post(delivery);
	}

	public static synchronized void getUserData() {
		final UserDataResponse response = new UserDataResponse(userId != null ? UserDataResponse.RequestStatus.SUCCESSFUL
				: UserDataResponse.RequestStatus.FAILED, new UserData(userId, marketplace));
		final PurchasingListener to = listener;
		answer(() -> to.onUserDataResponse(response));
	}

	public static synchronized void getProductData(Set<String> skus) {
		Map<String, Product> products = new HashMap<String, Product>();
		for (String sku : skus) {
			if (catalogue.containsKey(sku)) {
				products.put(sku, catalogue.get(sku));
			}
		}
		final ProductDataResponse response = new ProductDataResponse(userId != null
				? ProductDataResponse.RequestStatus.SUCCESSFUL : ProductDataResponse.RequestStatus.FAILED, products);
		final PurchasingListener to = listener;
		answer(() -> to.onProductDataResponse(response));
	}

	private static Receipt owned(String sku) {
		for (Receipt r : receipts) {
			if (r.getSku().equals(sku) && !r.isCanceled()) {
				return r;
			}
		}
		return null;
	}

	public static synchronized void purchase(String sku) {
		PurchaseResponse response;
		if (userId == null) {
			response = new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null);
		} else if (!catalogue.containsKey(sku)) {
			response = new PurchaseResponse(PurchaseResponse.RequestStatus.INVALID_SKU, null);
		} else if (owned(sku) != null) {
			response = new PurchaseResponse(PurchaseResponse.RequestStatus.ALREADY_PURCHASED, null);
		} else if (!allowed.contains(sku)) {
			response = new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null);
		} else {
			Receipt receipt = new Receipt(UUID.randomUUID().toString(), sku, false);
			receipts.add(receipt);
			response = new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, receipt);
		}
		final PurchaseResponse result = response;
		final PurchasingListener to = listener;
		answer(() -> to.onPurchaseResponse(result));
	}

	/** The user's receipts a page at a time; reset starts again from the first. */
	public static synchronized void getPurchaseUpdates(boolean reset) {
		PurchaseUpdatesResponse response;
		if (userId == null) {
			response = new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.FAILED,
					new ArrayList<Receipt>(), false);
		} else {
			int from = reset ? 0 : updatesCursor;
			int to = Math.min(receipts.size(), from + PAGE_SIZE);
			updatesCursor = to;
			response = new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
					new ArrayList<Receipt>(receipts.subList(from, to)), to < receipts.size());
		}
		final PurchaseUpdatesResponse result = response;
		final PurchasingListener target = listener;
		answer(() -> target.onPurchaseUpdatesResponse(result));
	}

	public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
		if (result == FulfillmentResult.FULFILLED) {
			fulfilled.add(receiptId);
		}
	}

	// What a test sets up, as the real service's account and catalogue would be.

	/** Signs a user in on a marketplace (an ISO 3166 country); a null userId signs out. */
	public static synchronized void signIn(String user, String country) {
		userId = user;
		marketplace = country;
	}

	public static synchronized void addProduct(String sku, String title, String description, String price) {
		catalogue.put(sku, new Product(title, description, price));
	}

	public static synchronized void allowPurchase(String sku) {
		allowed.add(sku);
	}

	public static synchronized void own(String sku, String receiptId, boolean canceled) {
		receipts.add(new Receipt(receiptId, sku, canceled));
	}

	public static synchronized boolean isFulfilled(String receiptId) {
		return fulfilled.contains(receiptId);
	}

	public static synchronized void reset() {
		listener = null;
		userId = null;
		marketplace = null;
		catalogue.clear();
		allowed.clear();
		receipts.clear();
		fulfilled.clear();
		updatesCursor = 0;
	}
}
