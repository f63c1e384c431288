/*
 * Bridges Amazon in-app purchasing to a Unity game object: Unity calls the public methods, and the
 * service's asynchronous callbacks send results back through UnitySendMessage. Loading the
 * catalogue is a chain of calls. initiateItemDataRequest stores the SKUs and asks for user data.
 * onUserDataResponse records the user id and marketplace, then splits the SKUs into sets of at
 * most 100. Each onProductDataResponse merges one set and requests the next; after the last set a
 * purchase-updates run collects receipts, and onPurchaseUpdatesResponse finally reports the
 * products merged with any receipts. Purchases follow a separate path through
 * initiatePurchaseRequest and onPurchaseResponse.
 */
package com.valbenia.unibillAmazon;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.unity3d.player.UnityPlayer;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Unibill implements PurchasingListener {

    private static final String LOG_PREFIX = "UnibillAmazonPlugin";

    /**
     * Every UnitySendMessage call targets this game object; the method names passed with it are
     * the handlers on the Unity side.
     */
    private static final String GAMEOBJECT_NAME = "AmazonAppStoreCallbackMonoBehaviour";

    private static Unibill instance;

    /**
     * Lazily created singleton. Construction registers the listener with
     * UnityPlayer.currentActivity, so that activity must exist on the first call.
     */
    public static Unibill instance() {
        if (instance == null) {
            instance = new Unibill();
        }
        return instance;
    }

    /**
     * Product details keyed by SKU, collected across the batched product data responses; recreated
     * at the start of each catalogue run in onUserDataResponse.
     */
    private Map<String, Product> dataResponses;
    /**
     * SKU sets still to be requested; one set is taken per product data request.
     */
    private Queue<Set<String>> itemGroups;
    private ArrayList<String> items;
    /**
     * Receipts that are not canceled, keyed by SKU; rebuilt empty at the start of each
     * purchase-updates run.
     */
    private Map<String, Receipt> receipts;
    /**
     * Taken from the last successful user data response and written into every encoded receipt.
     * Being static, it outlives the instance.
     */
    private static String userId;
    /**
     * SKU of the last purchase request, used as the reported product when a purchase response
     * carries no receipt.
     */
    private static String PRODUCT_UNDER_PURCHASE;
    /**
     * Marketplace string from user data; it selects the currency code and the locale used for
     * price parsing.
     */
    private String ISO3166CountryCode;

    public Unibill() {
        PurchasingService.registerListener(UnityPlayer.currentActivity, this);
    }

    /**
     * Only stores the SKUs here; product requests start in onUserDataResponse, once the
     * marketplace is known.
     */
    public void initiateItemDataRequest(String[] items) {
        Log.d(LOG_PREFIX, "initiateItemDataRequest");
        this.items = new ArrayList<String>(Arrays.asList(items));
        PurchasingService.getUserData();
    }

    public void initiatePurchaseRequest(String product) {
        Log.d(LOG_PREFIX, "initiatePurchaseRequest");
        PRODUCT_UNDER_PURCHASE = product;
        PurchasingService.purchase(product);
    }

    /**
     * Re-runs the purchase-updates chain with reset true, so Unity gets a full
     * onPurchaseUpdateSuccess payload, with receipts, rather than a dedicated restore message.
     */
    public void restoreTransactions() throws JSONException {
        initiatePurchaseUpdate(true);
    }

    /**
     * The id is passed to the service as a receipt id and marked FULFILLED.
     */
    public void finishTransaction(String id) {
        PurchasingService.notifyFulfillment(id, FulfillmentResult.FULFILLED);
    }

    public void onProductDataResponse(ProductDataResponse response) {
        Log.d(LOG_PREFIX, "onItemDataResponse");

        // A failed batch ends the chain: no further sets are requested and no receipts are
        // fetched.
        if (response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL) {
            UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "onGetItemDataFailed", "");
        } else {
            dataResponses.putAll(response.getProductData());
            // Example: 250 SKUs make 3 sets. onUserDataResponse requests the first set, and two
            // passes here request the other two. The third pass finds the queue empty and starts
            // the purchase-updates run.
            if (itemGroups.isEmpty()) {
                initiatePurchaseUpdate(true);
            } else {
                PurchasingService.getProductData(itemGroups.remove());
            }
        }
    }

    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
        Log.d(LOG_PREFIX, "onPurchaseResponse");

        // The reported SKU prefers the receipt's own SKU and falls back to the remembered one.
        String payload = PRODUCT_UNDER_PURCHASE;
        if (purchaseResponse.getReceipt() != null) {
            payload = purchaseResponse.getReceipt().getSku();
        }
        switch (purchaseResponse.getRequestStatus()) {
            case FAILED:
            case NOT_SUPPORTED:
                Log.i(LOG_PREFIX, "Failed to purchase:" + payload);
                UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "onPurchaseFailed", payload);
                break;
            // Treated as success, so Unity gets the same message as for SUCCESSFUL. A null receipt
            // yields PRODUCT_UNDER_PURCHASE with empty ids.
            case ALREADY_PURCHASED:
                Log.i(LOG_PREFIX, "Already entitled to:" + payload);
                SendUnityPurchaseSuccessMessage(purchaseResponse.getReceipt());
                break;
            case INVALID_SKU:
                Log.i(LOG_PREFIX, "Invalid SKU:" + payload);
                UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "onPurchaseFailed", payload);
                break;
            case SUCCESSFUL:
                Log.i(LOG_PREFIX, "Successfully purchased:" + payload);
                SendUnityPurchaseSuccessMessage(purchaseResponse.getReceipt());
                break;
        }
    }

    /**
     * The purchase token carries the receipt id (empty when there is no receipt), the current
     * userId and the sandbox flag.
     */
    private JSONObject encodeReceipt(Receipt receipt) throws JSONException {
        JSONObject receiptBundle = new JSONObject();
        receiptBundle.put("receiptId", (receipt == null ? "" : receipt.getReceiptId()));
        receiptBundle.put("userId", userId);
        receiptBundle.put("isSandbox", PurchasingService.IS_SANDBOX_MODE);
        return receiptBundle;
    }

    /**
     * Sends productId, purchaseToken (the encoded receipt as a nested JSON string) and
     * transactionId. On JSONException the message is still sent with whatever fields were already
     * put.
     */
    private void SendUnityPurchaseSuccessMessage(final Receipt receipt) {
        JSONObject jsonResponse = new JSONObject();
        try {
            jsonResponse.put("productId", receipt == null ? PRODUCT_UNDER_PURCHASE : receipt.getSku());
            jsonResponse.put("purchaseToken", encodeReceipt(receipt).toString());
            jsonResponse.put("transactionId", receipt == null ? "" : receipt.getReceiptId());
        } catch (JSONException e) {
            Log.e(LOG_PREFIX, e.getMessage());
        }
        UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "onPurchaseSucceeded", jsonResponse.toString());
    }

    private void initiatePurchaseUpdate(boolean reset) {
        // Cleared before the request so that the pages gathered by onPurchaseUpdatesResponse hold
        // only this run's receipts.
        receipts = new HashMap<String, Receipt>();

        PurchasingService.getPurchaseUpdates(reset);
    }

    /**
     * Returns 0 when the marketplace code is empty, no locale matches it, or the text fails to
     * parse. Example: with a matched format of "$#,##0.00", "$1,234.50" gives 1234.5.
     */
    private double parsePrice(String value) {
        if (ISO3166CountryCode != null && ISO3166CountryCode.length() > 0) {
            NumberFormat format;
            Number number;
            try {
                Locale locale = findLocale(ISO3166CountryCode);
                try {
                    format = NumberFormat.getCurrencyInstance(locale);
                    number = format.parse(value);
                    return number.doubleValue();
                } catch (Exception ex) {
                    Log.w("Unibill", "Unable to parse currency: " + value);
                    ex.printStackTrace();
                }
            } catch (LocaleNotFoundException ex) {
                Log.w("Unibill", "Locale not found for country: " + ISO3166CountryCode);
                ex.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Linear scan where the first locale with a matching country wins, so with several locales per
     * country the result depends on the platform's locale order.
     */
    private static Locale findLocale(String isoCountryCode)
            throws LocaleNotFoundException {
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.getCountry().equals(isoCountryCode)) {
                return locale;
            }
        }
        throw new LocaleNotFoundException();
    }

    private static class LocaleNotFoundException extends Exception {
    }

    private void onPurchaseUpdateFailed() {
        UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "onPurchaseUpdateFailed", "");
    }

    /**
     * A JSON failure is rethrown unchecked, so it leaves the callback instead of sending
     * onPurchaseUpdateFailed.
     */
    private void onPurchaseUpdateSucceeded() {
        try {
            UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "onPurchaseUpdateSuccess", getProductMetadata());
        } catch (JSONException j) {
            throw new RuntimeException(j);
        }
    }

    /**
     * Produces {userId, products:{sku:{localizedTitle, localizedDescription, price,
     * isoCurrencyCode, priceDecimal, receipt?, transactionId?}}}. The receipt fields appear only
     * for SKUs with a receipt that is not canceled in the current run.
     */
    private String getProductMetadata() throws JSONException {
        JSONObject jsonResponse = new JSONObject();
        jsonResponse.put("userId", userId);

        JSONObject products = new JSONObject();
        jsonResponse.put("products", products);

        for (Map.Entry<String, Product> entry : dataResponses.entrySet()) {
            JSONObject item = new JSONObject();

            final Product product = entry.getValue();
            item.put("localizedTitle", product.getTitle());
            item.put("localizedDescription", product.getDescription());
            item.put("price", product.getPrice());
            // One currency code, derived from the marketplace, is given to every product.
            item.put("isoCurrencyCode", CurrencyMapper.MapISO3166Alpha2ToISO4217OrEmpty(ISO3166CountryCode));
            item.put("priceDecimal", parsePrice(product.getPrice()));
            if (receipts.containsKey(entry.getKey())) {
                Receipt receipt = receipts.get(entry.getKey());
                item.put("receipt", encodeReceipt(receipt).toString());
                item.put("transactionId", receipt.getReceiptId());
            }

            products.put(entry.getKey(), item);
        }

        return jsonResponse.toString();
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        Log.d(LOG_PREFIX, "onPurchaseUpdatesResponse");

        if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            onPurchaseUpdateFailed();
            return;
        }

        final Iterator<Receipt> receiptIterator = response.getReceipts().iterator();
        Receipt r;
        while (receiptIterator.hasNext()) {
            r = receiptIterator.next();
            Log.d(r.getSku(), String.valueOf(r.isCanceled()));
            // Canceled receipts are skipped. A later receipt for the same SKU replaces an earlier
            // one.
            if (r.isCanceled() == false) {
                receipts.put(r.getSku(), r);
            }
        }
        // Further pages are fetched with reset false so the service continues from this page;
        // success is reported only after the last page.
        if (response.hasMore()) {
            PurchasingService.getPurchaseUpdates(false);
        } else {
            onPurchaseUpdateSucceeded();
        }
    }

    /**
     * Handles user id responses.
     */
    public void onUserDataResponse(UserDataResponse response) {
        Log.d(LOG_PREFIX, String.format(
                "onGetUserIdResponse:%s",
                response.getUserData().getUserId()));

        // Only a successful response updates userId and the marketplace; on failure the previous
        // values stay and the catalogue request still goes ahead.
        if (UserDataResponse.RequestStatus.SUCCESSFUL == response.getRequestStatus()) {
            userId = response.getUserData().getUserId();
            ISO3166CountryCode = response.getUserData().getMarketplace();
        }

        // Example of the batching: 250 SKUs become sets [0,100), [100,200) and [200,250). Each
        // HashSet drops duplicate SKUs within its own range.
        dataResponses = new HashMap<String, Product>();
        itemGroups = new LinkedList<Set<String>>();
        final int sizeOfList = items.size();
        final int batch = 100;
        for (int i = 0; i < sizeOfList; i += batch) {
            itemGroups.add(new HashSet<String>(items.subList(i, Math.min(sizeOfList, i + batch))));
        }

        Log.d(LOG_PREFIX, String.format("Requesting %d groups of skus", itemGroups.size()));

        // Requests the first set; onProductDataResponse requests the rest one at a time.
        PurchasingService.getProductData(itemGroups.remove());
    }
}
