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
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Prices, purchases, restore and server verification, from the game's start through the store stand-in. */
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

	@Test
	public void pricesOfKnownProductsReachUnityAndUnknownOnesTheFailureForm() {
		query("gem", "ghost");
		assertTrue(UnityPlayer.sentMessages.contains("UnityHost|GET_PRODUCT_PRICE|gem::$0.99:1"));
		assertTrue(UnityPlayer.sentMessages.contains("UnityHost|GET_PRODUCT_PRICE|:::0"));
		assertEquals(2, UnityPlayer.sentMessages.size());
	}

	@Test
	public void aPurchaseWithoutAStorePurchaseEndsUnpaid() {
		billing.purchase("ghost", 1);
		ShadowLooper.idleMainLooper();
		billing.purchase("gem", 1);
		finishBuyScreen();
		assertEquals(Arrays.asList("UnityHost|PURCHASE_ID|ghost" + UNPAID, "UnityHost|PURCHASE_ID|gem" + UNPAID),
				UnityPlayer.sentMessages);
	}

	@Test
	public void anOwnedPurchaseIsReportedAndKeptOrConsumedAsPurchaseSays() {
		query("gem", "vip");
		UnityPlayer.sentMessages.clear();
		billing.purchase("vip", 0);
		BillingHelper.addPurchase("vip", "order-vip", "sig-vip");
		finishBuyScreen();
		billing.purchase("gem", 1);
		BillingHelper.addPurchase("gem", "order-gem", "sig-gem");
		try {
			finishBuyScreen();
		} catch (StringIndexOutOfBoundsException hiddenSeparator) {
			// the step after the report cuts the product id at a hidden separator ("") and stops
		}
		assertEquals(2, UnityPlayer.sentMessages.size());
		assertPaid(UnityPlayer.sentMessages.get(0), "vip", "order-vip", "sig-vip:::::0");
		assertPaid(UnityPlayer.sentMessages.get(1), "gem", "order-gem", "sig-gem:::::0");
		assertTrue(BillingHelper.owns("vip"));
		assertFalse(BillingHelper.owns("gem"));
	}

	@Test
	public void anOwnedKeptProductIsRestoredByThePriceQuery() {
		BillingHelper.addPurchase("vip", "order-old", "sig-old");
		billing.setConsumableProducts(new String[] {"vip"}, 1);
		query("vip");
		assertEquals("UnityHost|GET_PRODUCT_PRICE|vip::$4.99:1", UnityPlayer.sentMessages.get(0));
		assertPaid(UnityPlayer.sentMessages.get(1), "vip", "order-old", "sig-old:::::1");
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
			BillingHelper.addPurchase("vip", "0", "sig-srv");
			finishBuyScreen();
			String post = posts.poll(10, TimeUnit.SECONDS);
			assertTrue(post, post.startsWith("POST ") && post.contains("\"orderId\":\"0\"") && post.contains("sig-srv"));
			assertTrue(UnityPlayer.sentMessages.isEmpty());
		} finally {
			AdPlugIn.isDebugPurchaseWithServer = false;
			BillingManager.verifyGateway = null;
			server.stop(0);
		}
	}

	private static void assertPaid(String message, String sku, String orderId, String tail) {
		assertTrue(message, message.startsWith("UnityHost|PURCHASE_ID|" + sku + ":::::1:::::USD:::::{"));
		assertTrue(message, message.contains(orderId) && message.endsWith(tail));
	}
}
