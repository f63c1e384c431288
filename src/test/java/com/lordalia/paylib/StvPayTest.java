/*
 * Exercises the payment library's dialog flow under Robolectric against a local PayServer, whose
 * address is published through Api.SERVER_PROPERTY. StvPay.pay shows a channel-selection dialog
 * when no channel is saved under PREF_KEY_PAY_CHANNEL; when one is saved, it goes straight to the
 * QR dialog for that channel. The QR dialog creates a pre-order, shows a QR bitmap 500 pixels wide
 * and polls the order query until the server marks the order paid or failed. It then reports to
 * the OnStvPayResultListener and closes. Tests move time with the main looper's clock and find
 * dialog contents by walking the view tree, and the last two tests cover HaloView and
 * NetworkUtils.
 */
package com.lordalia.paylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordalia.paylib.net.Api;
import com.lordalia.paylib.net.TaskCallback;
import com.lordalia.paylib.utils.NetworkUtils;
import com.lordalia.paylib.utils.PreferenceUitl;
import com.lordalia.paylib.view.HaloView;
import com.lordalia.standin.PayServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StvPayTest {
	private PayServer server;
	private Activity activity;
	/**
	 * Each result is stored as "code message", so tests can compare by prefix or against the whole
	 * string.
	 */
	private final List<String> results = new ArrayList<String>();
	private final OnStvPayResultListener listener = (result, msg) -> results.add(result + " " + msg);

	@Before
	public void setUp() throws Exception {
		// This channel configuration later gives the selection dialog two buttons, tagged 02 and
		// 03.
		server = new PayServer(0, "tenpay", "02", "alipay", "03", "alipay", "02");
		System.setProperty(Api.SERVER_PROPERTY, server.url());
		// pay needs a live activity to host its dialogs, and StvPay is initialised with that same
		// activity before each test.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		StvPay.init(activity);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty(Api.SERVER_PROPERTY);
	}

	private static StvPayInfo info() {
		StvPayInfo info = new StvPayInfo();
		info.setTotalFee(1234);
		info.setCpName("Game Co");
		info.setBody("100 gold");
		info.setCorpId("c1");
		info.setAppId("a1");
		return info;
	}

	private static void idle(int seconds) {
		// Moves the main looper's clock forward and runs every task due by then, which is how the
		// tests reach the timed polls.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Unlike AnalysisTest's version, this one doesn't idle again after success, so tasks
		// posted by the finishing work stay queued.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Walks the tree depth first, root included, and adds every view of the type in tree order;
	 * that order decides which button is index 0.
	 */
	private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				views(((ViewGroup) root).getChildAt(i), type, found);
			}
		}
		return found;
	}

	private static List<Button> buttons(Dialog dialog) {
		return views(dialog.getWindow().getDecorView(), Button.class, new ArrayList<Button>());
	}

	private static String texts(Dialog dialog) {
		StringBuilder sb = new StringBuilder();
		for (TextView t : views(dialog.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
			sb.append(t.getText()).append('|');
		}
		return sb.toString();
	}

	private static boolean hasQrImage(Dialog dialog) {
		for (ImageView v : views(dialog.getWindow().getDecorView(), ImageView.class, new ArrayList<ImageView>())) {
			// A bitmap exactly 500 pixels wide is taken to be the QR image, which tells it apart
			// from the dialog's other images.
			if (v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 500) {
				return true;
			}
		}
		return false;
	}

	private static void back(Dialog dialog) {
		// Sends only the key-up of BACK, straight to the dialog.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private String preOrder() throws Exception {
		final String[] tradeNo = new String[1];
		// Creates an order with empty parameters through the library's own Api, without any
		// dialog, and pulls the trade number out of the JSON reply.
		StvPay.api.createPreOrder(new HashMap<String, String>(), new TaskCallback<String>() {
			@Override
			public void onSuccess(String t) {
				// The greedy patterns around the group keep only the xiaoyTradeNo value; if the
				// key is missing, replaceAll leaves the whole reply unchanged.
				tradeNo[0] = t.replaceAll(".*\"xiaoyTradeNo\":\"(\\w+)\".*", "$1");
			}

			@Override
			public void onError(int code) {
			}

			@Override
			public void onFail(String t) {
			}
		});
		// The callback fills the array later, so the test polls until it is set.
		await(() -> tradeNo[0] != null);
		return tradeNo[0];
	}

	@Test
	public void firstPaymentSelectsChannelShowsQrAndPollsToSuccess() throws Exception {
		StvPay.pay(activity, info(), listener);
		Dialog select = ShadowDialog.getLatestDialog();
		// The buttons appear only after the channel list has arrived from the server.
		await(() -> buttons(select).size() == 2);
		assertEquals("02 03", buttons(select).get(0).getTag() + " " + buttons(select).get(1).getTag());

		// Clicking the first button (code 02) closes the selection dialog, opens a QR dialog and
		// saves 02 as the channel for the next payment.
		buttons(select).get(0).performClick();
		Dialog qr = ShadowDialog.getLatestDialog();
		assertNotSame(select, qr);
		assertFalse(select.isShowing());
		assertEquals("02", PreferenceUitl.getInstance(activity).getString("PREF_KEY_PAY_CHANNEL", ""));
		String shown = texts(qr);
		// A fee of 1234 is shown as 12.34, so the fee is counted in hundredths. The "|" separators
		// added by texts make each check match a whole TextView.
		assertTrue(shown, shown.contains("|12.34|") && shown.contains("|Game Co|") && shown.contains("|100 gold|"));
		await(() -> hasQrImage(qr));

		// Five seconds of looper time brings the first order query, and no result is reported
		// while the order is unpaid.
		idle(5);
		await(() -> server.queries() == 1);
		assertTrue(results.isEmpty());
		// Once the order is marked paid, the next poll, reached within three more seconds, reports
		// success and closes the QR dialog.
		server.markPaid(server.lastTradeNo());
		idle(3);
		await(() -> !results.isEmpty());
		assertTrue(results.get(0).startsWith(StvPayCode.STV_PAYMENT_SUCCESS + " "));
		assertFalse(qr.isShowing());
	}

	@Test
	public void secondPaymentGoesStraightToQrAndReportsFailure() throws Exception {
		// A saved channel skips the selection dialog, and channel 03's label shows in the QR
		// dialog.
		PreferenceUitl.getInstance(activity).saveString("PREF_KEY_PAY_CHANNEL", "03");
		StvPay.pay(activity, info(), listener);
		Dialog qr = ShadowDialog.getLatestDialog();
		assertTrue(texts(qr).contains("支付宝支付"));
		await(() -> hasQrImage(qr));
		server.markFailed(server.lastTradeNo());
		idle(5);
		await(() -> !results.isEmpty());
		assertTrue(results.get(0).startsWith(StvPayCode.STV_PAYMENT_ERROR + " "));
		assertFalse(qr.isShowing());
		// A failure stops the polling: a further 60 seconds of looper time plus 100 ms of real
		// time add no query and no second result.
		int queries = server.queries();
		idle(60);
		Thread.sleep(100);
		assertEquals(queries, server.queries());
		assertEquals(1, results.size());
	}

	@Test
	public void backReturnsFromQrToSelectionAndCancelsThere() throws Exception {
		PreferenceUitl.getInstance(activity).saveString("PREF_KEY_PAY_CHANNEL", "02");
		StvPay.pay(activity, info(), listener);
		Dialog qr = ShadowDialog.getLatestDialog();
		await(() -> hasQrImage(qr));

		// Back on the QR dialog opens a new selection dialog; back again there reports a cancel
		// exactly once, and no order query is ever made.
		back(qr);
		Dialog select = ShadowDialog.getLatestDialog();
		assertNotSame(qr, select);
		assertTrue(select.isShowing());
		back(select);
		assertEquals("[" + StvPayCode.STV_PAYMENT_CANCEL + " 取消支付]", results.toString());
		idle(60);
		Thread.sleep(100);
		assertEquals(0, server.queries());
	}

	@Test
	public void serverFailuresCloseTheDialogs() throws Exception {
		PreferenceUitl.getInstance(activity).saveString("PREF_KEY_PAY_CHANNEL", "02");
		// First a 500 reply, then status 200 given to fail, which the library reports as an error
		// whose message contains "refused"; each case closes the QR dialog.
		for (int status : new int[] { 500, 200 }) {
			server.fail("/createPreOrder", status);
			StvPay.pay(activity, info(), listener);
			Dialog qr = ShadowDialog.getLatestDialog();
			await(() -> !qr.isShowing());
		}
		assertEquals(StvPayCode.STV_PAYMENT_ERROR + " 500", results.get(0));
		assertTrue(results.get(1).contains("refused"));

		// A failed channel-list request closes the selection dialog and reports the status as the
		// message.
		server.fail("/getPayConfigs", 503);
		PreferenceUitl.getInstance(activity).saveString("PREF_KEY_PAY_CHANNEL", "");
		StvPay.pay(activity, info(), listener);
		Dialog select = ShadowDialog.getLatestDialog();
		await(() -> !select.isShowing());
		assertEquals(StvPayCode.STV_PAYMENT_ERROR + " 503", results.get(2));
	}

	/**
	 * Instrumented so that StvPay reads the scheduler's clock, which idle() moves on; the clock is
	 * set to a date of today's size, which a float can't hold to the second.
	 */
	@Test
	@Config(instrumentedPackages = "com.lordalia.paylib")
	public void repeatQueryPollsAnExistingOrderWithBackOff() throws Exception {
		// The start time is 1781000000000 rounded down to a multiple of 131072 ms, plus 65000 ms.
		SystemClock.setCurrentTimeMillis(1781000000000L - 1781000000000L % 131072 + 65000);
		String tradeNo = preOrder();
		StvPay.repeatQueryOrderResult(tradeNo, info(), listener);
		// The poll keeps the very string passed in.
		assertSame(tradeNo, StvPay.getXiaoyTradeNo());

		// The first 100 seconds bring 30 queries, but the next 10 seconds bring only one more, so
		// the gap between polls has grown; the sleep confirms that no extra query arrives in real
		// time.
		idle(100);
		await(() -> server.queries() == 30);
		idle(10);
		await(() -> server.queries() == 31);
		Thread.sleep(100);
		assertEquals(31, server.queries());

		// After the order is marked paid, the next poll within 10 seconds reports success.
		server.markPaid(tradeNo);
		idle(10);
		await(() -> !results.isEmpty());
		assertTrue(results.get(0).startsWith(StvPayCode.STV_PAYMENT_SUCCESS + " "));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void haloViewWrapsContentWithNinePatchPadding() {
		TextView content = new TextView(activity);
		// Native graphics mode makes the nine-patch padding real: 6 on the left and bottom, with
		// the content as the halo's first child.
		HaloView<TextView> halo = new HaloView<TextView>(activity, content);
		final List<Boolean> focus = new ArrayList<Boolean>();
		// Listeners added here are called by the view's own OnFocusChangeListener, which passes on
		// both gaining and losing focus.
		halo.addOnFocusChangeListener((v, hasFocus) -> focus.add(v == halo && hasFocus));

		assertEquals(6, halo.getPaddingRect().left);
		assertEquals(6, halo.getPaddingBottom());
		assertSame(content, halo.getChildAt(0));
		assertTrue(halo.isFocusable());
		halo.getOnFocusChangeListener().onFocusChange(halo, true);
		halo.getOnFocusChangeListener().onFocusChange(halo, false);
		assertEquals("[true, false]", focus.toString());

		FrameLayout frame = new FrameLayout(activity);
		frame.addView(halo);
		FrameLayout.LayoutParams wanted = new FrameLayout.LayoutParams(100, 50);
		wanted.leftMargin = 40;
		// The halo's margin is the requested 40 minus the 6-pixel padding, which gives 34, so the
		// content itself sits where the params asked.
		halo.initLayoutParamsAutoLayoutChildView(wanted);
		assertEquals(34, ((FrameLayout.LayoutParams) halo.getLayoutParams()).leftMargin);
		// The constructor that takes attributes also makes the view focusable when they are null.
		assertTrue(new HaloView<TextView>(activity, (AttributeSet) null).isFocusable());
	}

	@Test
	public void networkUtilsFollowsConnectivity() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Wi-Fi is set both as the active network and as the TYPE_WIFI entry, so NetworkUtils
		// finds it whichever one it reads.
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		assertEquals(NetworkUtils.NetworkState.NETWORN_WIFI, NetworkUtils.getNetworkState(activity));
		assertTrue(NetworkUtils.hasNetwork(activity));

		// With no active network the state is NETWORN_NONE, even though the TYPE_WIFI entry is
		// still set.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(NetworkUtils.NetworkState.NETWORN_NONE, NetworkUtils.getNetworkState(activity));
		assertFalse(NetworkUtils.hasNetwork(activity));
	}
}
