/*
 * Drives Unibill against the purchasing stub and checks the messages Unity gets back. setUp resets
 * the stub and Unibill's singleton, then stocks "gold". The stub posts every answer to the main
 * looper, so nothing reaches Unity until messages() idles it. Every check reads the Unity log,
 * which keeps growing within a test.
 */
package com.valbenia.unibillAmazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Plays Unity's part: an activity as UnityPlayer.currentActivity, then calls on Unibill. */
@RunWith(RobolectricTestRunner.class)
public class UnibillTest {
	private Unibill unibill;

	@Before
	public void setUp() throws Exception {
		PurchasingService.reset();
		// Clearing the static singleton makes Unibill.instance() build a new object for each test.
		// Otherwise the old one would be reused, and reset() has already dropped its listener.
		Field instance = Unibill.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The activity is set before Unibill.instance() is called.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		unibill = Unibill.instance();
		// "gold" is in every test's catalogue but is not allowed, so buying it fails until
		// allowPurchase.
		PurchasingService.addProduct("gold", "Gold", "100 gold", "$1.99");
	}

	/** Every message Unity received, as "method: payload", after the pending answers arrive. */
	private static List<String> messages() {
		// Runs the answers the stub posted, and those they post in turn, so chained requests such
		// as a second page finish before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			messages.add(item.msg.replace("AmazonAppStoreCallbackMonoBehaviour.", ""));
		}
		return messages;
	}

	/**
	 * The last message must be for method; its payload is the text after "method: ". For example,
	 * "onPurchaseFailed: gold" gives "gold".
	 */
	private static String last(List<String> messages, String method) {
		assertTrue(messages.toString(), messages.get(messages.size() - 1).startsWith(method + ": "));
		return messages.get(messages.size() - 1).substring(method.length() + 2);
	}

	@Test
	public void itemDataComesInBatchesThenOnePurchaseUpdate() throws Exception {
		PurchasingService.signIn("user1", "US");
		String[] skus = new String[250];
		for (int i = 0; i < skus.length; i++) {
			skus[i] = "sku" + i;
		}
		// These 13 SKUs are added in this order, so the stub's 10-receipt pages are sku0 to sku9,
		// then sku10, sku150 and sku249.
		for (int i : new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 150, 249 }) {
			PurchasingService.addProduct("sku" + i, "T" + i, "D" + i, "$1.99");
			PurchasingService.own("sku" + i, "r" + i, i == 249);
		}

		unibill.initiateItemDataRequest(skus);

		List<String> messages = messages();
		// Two pages of updates and 250 requested SKUs must still come back as one message.
		assertEquals(1, messages.size());
		JSONObject update = new JSONObject(last(messages, "onPurchaseUpdateSuccess"));
		assertEquals("user1", update.getString("userId"));
		JSONObject products = update.getJSONObject("products");
		// Only the 13 catalogue SKUs appear; the other 237 requested ones are left out.
		assertEquals(13, products.length());
		JSONObject sku150 = products.getJSONObject("sku150");
		// USD comes from the "US" marketplace, and priceDecimal 1.99 from the price text "$1.99".
		assertEquals("T150 D150 $1.99 USD", sku150.getString("localizedTitle") + " " + sku150.getString("localizedDescription")
				+ " " + sku150.getString("price") + " " + sku150.getString("isoCurrencyCode"));
		assertEquals(1.99, sku150.getDouble("priceDecimal"), 1e-9);
		assertEquals("r150", sku150.getString("transactionId"));
		// sku10 and sku150 are on the second page, so their receipts prove that page was read.
		assertEquals("r10", products.getJSONObject("sku10").getString("transactionId"));
		assertEquals("r150", new JSONObject(sku150.getString("receipt")).getString("receiptId"));
		// sku249's receipt is canceled, so the product is listed without a receipt.
		assertFalse(products.getJSONObject("sku249").has("receipt"));
	}

	@Test
	public void purchaseOutcomes() throws Exception {
		PurchasingService.signIn("user1", "US");
		unibill.initiatePurchaseRequest("gold");
		// "gold" is not allowed yet, so the stub answers FAILED and the payload is the SKU.
		assertEquals("gold", last(messages(), "onPurchaseFailed"));

		PurchasingService.allowPurchase("gold");
		unibill.initiatePurchaseRequest("gold");
		JSONObject bought = new JSONObject(last(messages(), "onPurchaseSucceeded"));
		assertEquals("gold", bought.getString("productId"));
		JSONObject token = new JSONObject(bought.getString("purchaseToken"));
		assertEquals(bought.getString("transactionId"), token.getString("receiptId"));
		// isSandbox mirrors the stub's IS_SANDBOX_MODE, which is true.
		assertTrue(token.getBoolean("isSandbox"));

		unibill.initiatePurchaseRequest("gold");
		JSONObject again = new JSONObject(last(messages(), "onPurchaseSucceeded"));
		assertEquals("gold", again.getString("productId"));
		// "gold" is now owned, so the stub answers ALREADY_PURCHASED; this is reported as a
		// success with an empty transactionId.
		assertEquals("", again.getString("transactionId"));

		unibill.initiatePurchaseRequest("silver");
		// "silver" is not in the catalogue, so the stub answers INVALID_SKU.
		assertEquals("silver", last(messages(), "onPurchaseFailed"));
	}

	@Test
	public void restoreRerunsUpdatesAndFinishFulfils() throws Exception {
		PurchasingService.signIn("user1", "GB");
		unibill.initiateItemDataRequest(new String[] { "gold" });
		assertFalse(new JSONObject(last(messages(), "onPurchaseUpdateSuccess")).getJSONObject("products")
				.getJSONObject("gold").has("receipt"));
		// The receipt is added after the first update, so only the restore can report it.
		PurchasingService.own("gold", "r1", false);

		unibill.restoreTransactions();
		JSONObject gold = new JSONObject(last(messages(), "onPurchaseUpdateSuccess")).getJSONObject("products")
				.getJSONObject("gold");
		assertEquals("r1", gold.getString("transactionId"));
		assertEquals("GBP", gold.getString("isoCurrencyCode"));

		unibill.finishTransaction("r1");
		// finishTransaction must reach notifyFulfillment with FULFILLED for the stub to record r1.
		assertTrue(PurchasingService.isFulfilled("r1"));
	}

	@Test
	public void failedRequestsSendOnlyTheirFailure() throws Exception {
		unibill.initiateItemDataRequest(new String[] { "gold" });
		// With no user signed in, the whole item request ends in this single message with an empty
		// payload.
		assertEquals("[onGetItemDataFailed: ]", messages().toString());

		PurchasingService.signIn("user1", "US");
		unibill.initiateItemDataRequest(new String[] { "gold" });
		int before = messages().size();
		PurchasingService.signIn(null, null);
		unibill.restoreTransactions();
		List<String> after = messages();
		// Signing out makes the stub fail the update, and only that one failure is added to the
		// log.
		assertEquals(before + 1, after.size());
		assertEquals("onPurchaseUpdateFailed: ", after.get(before));
	}

	@Test
	public void currencyOfCountry() {
		assertEquals("JPY", CurrencyMapper.MapISO3166Alpha2ToISO4217OrEmpty("JP"));
		// A country with no mapping, an unknown code and null all give the empty string.
		assertEquals("", CurrencyMapper.MapISO3166Alpha2ToISO4217OrEmpty("AQ"));
		assertEquals("", CurrencyMapper.MapISO3166Alpha2ToISO4217OrEmpty("ZZ"));
		assertEquals("", CurrencyMapper.MapISO3166Alpha2ToISO4217OrEmpty(null));
	}
}
