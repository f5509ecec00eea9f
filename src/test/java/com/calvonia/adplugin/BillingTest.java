package com.calvonia.adplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solbevio.puzzlegame.dnmquest.UnityHostLauncherTest;
import com.solbevio.puzzlegame.dnmquest.UnityPlayerActivity;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.utils.BillingHelper;
import com.utils.BillingResult;
import com.utils.Purchase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Prices, purchases, restore and server verification, from the game's start through the store stand-in.
 * Under the project's licence key no store purchase verifies, so what follows a paid purchase is
 * entered behind the check: the test hands its own purchase to the listener BillingManager gave the helper.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private static final String UNPAID = ":::::0::::::::::::::::::::0";
	private UnityPlayerActivity activity;
	private BillingManager billing;

	@Before
	public void startGame() {
		BillingHelper.clearStore();
		BillingHelper.addProduct(BillingHelper.ITEM_TYPE_INAPP, "gem", "$0.99", 990, "USD");
		BillingHelper.addProduct(BillingHelper.ITEM_TYPE_INAPP, "vip", "$4.99", 4990, "USD");
		UnityHostLauncherTest.subscribeAll();
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		billing = BillingManager.getInstance();
		UnityPlayer.sentMessages.clear();
	}

	/** What Unity received from billing: the ad parts' own loads may add their messages meanwhile. */
	private static List<String> billingMessages() {
		List<String> billing = new ArrayList<String>();
		for (String message : UnityPlayer.sentMessages) {
			if (message.contains("|PURCHASE_ID|") || message.contains("|GET_PRODUCT_PRICE|")) {
				billing.add(message);
			}
		}
		return billing;
	}

	private void query(String... skus) {
		billing.queryProducts(skus, skus.length);
		ShadowLooper.idleMainLooper();
	}

	/** Ends the store's buy screen with RESULT_OK, through the activity's result forwarding. */
	private void finishBuyScreen() {
		Intent buy = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(buy, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
	}

	/** A purchase the store signed, as the helper hands it on once it verifies (developer payload: the flow's hidden tag). */
	private static Purchase verified(String sku, String orderId, String signature) throws Exception {
		JSONObject json = new JSONObject().put("orderId", orderId).put("productId", sku).put("developerPayload", "");
		return new Purchase(BillingHelper.ITEM_TYPE_INAPP, json.toString(), signature);
	}

	/** Ends the open purchase flow with a verified purchase, past the helper's check. */
	private void pay(Purchase purchase) {
		billing.purchaseFinishedListener.onPurchaseFinished(new BillingResult(0, "Success."), purchase);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void pricesOfKnownProductsReachUnityAndUnknownOnesTheFailureForm() {
		query("gem", "ghost");
		assertTrue(billingMessages().contains("UnityHost|GET_PRODUCT_PRICE|gem::$0.99:1"));
		assertTrue(billingMessages().contains("UnityHost|GET_PRODUCT_PRICE|:::0"));
		assertEquals(2, billingMessages().size());
	}

	@Test
	public void storePurchasesThatDoNotVerifyUnderTheLicenceKeyEndUnpaidAndAreNotRestored() {
		billing.purchase("ghost", 1);
		ShadowLooper.idleMainLooper();
		billing.purchase("gem", 1);
		BillingHelper.addPurchase("gem", "order-x", "sig-x");
		finishBuyScreen();
		query("gem");
		assertEquals(Arrays.asList("UnityHost|PURCHASE_ID|ghost" + UNPAID, "UnityHost|PURCHASE_ID|gem" + UNPAID,
				"UnityHost|GET_PRODUCT_PRICE|gem::$0.99:1"), billingMessages());
	}

	@Test
	public void buyingAnOwnedProductTakesTheAlreadyOwnedBranch() {
		BillingHelper.addPurchase("vip", "order-old", "sig-old");
		billing.purchase("vip", 0);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("UnityHost|PURCHASE_ID|vip:::::1::::::::::::::::::::1"), billingMessages());
	}

	@Test
	public void aPaidPurchaseIsReportedAndKeptOrConsumedAsPurchaseSays() throws Exception {
		query("gem", "vip");
		UnityPlayer.sentMessages.clear();
		billing.purchase("vip", 0);
		BillingHelper.addPurchase("vip", "order-vip", "sig-vip");
		pay(verified("vip", "order-vip", "sig-vip"));
		billing.purchase("gem", 1);
		BillingHelper.addPurchase("gem", "order-gem", "sig-gem");
		try {
			pay(verified("gem", "order-gem", "sig-gem"));
		} catch (StringIndexOutOfBoundsException hiddenSeparator) {
			// the step after the report cuts the product id at a hidden separator ("") and stops
		}
		assertEquals(2, billingMessages().size());
		assertPaid(billingMessages().get(0), "vip", "order-vip", "sig-vip:::::0");
		assertPaid(billingMessages().get(1), "gem", "order-gem", "sig-gem:::::0");
		assertTrue(BillingHelper.owns("vip"));
		assertFalse(BillingHelper.owns("gem"));
	}

	@Test
	public void aVerifiedKeptProductIsRestoredByThePriceQuery() throws Exception {
		BillingHelper.addPurchase("vip", "order-old", "sig-old");
		billing.setConsumableProducts(new String[] {"vip"}, 1);
		query("vip");
		billing.inventory.addPurchase(verified("vip", "order-old", "sig-old"));
		UnityPlayer.sentMessages.clear();
		billing.inventoryListener.onQueryInventoryFinished(new BillingResult(0, "Inventory refreshed."), billing.inventory);
		assertEquals("UnityHost|GET_PRODUCT_PRICE|vip::$4.99:1", billingMessages().get(0));
		assertPaid(billingMessages().get(1), "vip", "order-old", "sig-old:::::1");
		assertTrue(BillingHelper.owns("vip"));
	}

	@Test
	public void serverVerificationPostsThePurchaseToTheGatewayASettingNames() throws Exception {
		final BlockingQueue<String> posts = new ArrayBlockingQueue<String>(4);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				in.transferTo(body);
			}
			// status and order id share the hidden key "": status 0 (verified) finds the order named "0"
			byte[] answer = "{\"\":0}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
			posts.add(exchange.getRequestMethod() + " " + URLDecoder.decode(body.toString("UTF-8"), "UTF-8"));
		});
		server.start();
		BillingManager.verifyGateway = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
		AdPlugIn.isDebugPurchaseWithServer = true;
		try {
			query("vip");
			UnityPlayer.sentMessages.clear();
			billing.purchase("vip", 0);
			pay(verified("vip", "0", "sig-srv"));
			String post = posts.poll(10, TimeUnit.SECONDS);
			// the pending-purchase thread of an earlier start may retry its own purchase here first
			while (post != null && !post.contains("sig-srv")) {
				post = posts.poll(10, TimeUnit.SECONDS);
			}
			assertTrue(post, post.startsWith("POST ") && post.contains("\"orderId\":\"0\"") && post.contains("sig-srv"));
			assertTrue(billingMessages().isEmpty());
		} finally {
			// the gateway stays on this (stopped) server: the pending-purchase thread's retries then fail
			// as connection errors instead of throwing at the hidden gateway while it holds the store lock
			AdPlugIn.isDebugPurchaseWithServer = false;
			server.stop(0);
		}
	}

	private static void assertPaid(String message, String sku, String orderId, String tail) {
		assertTrue(message, message.startsWith("UnityHost|PURCHASE_ID|" + sku + ":::::1:::::USD:::::{"));
		assertTrue(message, message.contains(orderId) && message.endsWith(tail));
	}
}
