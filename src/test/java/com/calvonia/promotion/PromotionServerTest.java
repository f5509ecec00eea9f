/*
 * Runs a local HTTP server and checks the promotion code against it. The resource downloader
 * should save a served file into the cache, fill in an ad item and report a missing file as an
 * error, and the promotion manager's list load is checked as well. Each test gets a new server on
 * a free port, which is stopped after the test. The server handler and the listener callbacks
 * append to one shared event list, so the test thread can assert the order of network and callback
 * events.
 */
package com.calvonia.promotion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calvonia.appwall.AdList;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Downloads and the promotion list, fetched from a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class PromotionServerTest {
	/**
	 * Fixed bytes served for /ad.png and compared byte for byte with the file the downloader
	 * saves.
	 */
	private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13};
	private HttpServer server;
	private String base;
	/**
	 * Synchronized because server threads and download threads add to it while the test thread
	 * reads it.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// No context covers /missing.png, so the server answers that path with 404.
		server.createContext("/ad.png", exchange -> {
			exchange.sendResponseHeaders(200, IMAGE.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(IMAGE);
			}
		});
		// Records "served" so the test can see the request arrived before the load reported its
		// result.
		server.createContext("/promotions", exchange -> {
			events.add("served");
			byte[] xml = "<list><item>1</item></list>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, xml.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(xml);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Runs one download for a fresh ad item, with key "wall" and version 3, and waits for it.
	 * Shutting the downloader's executor down and awaiting termination blocks until the queued
	 * task, and so its listener call, has finished.
	 */
	private AdList.AdItem download(Activity activity, String url) throws Exception {
		AdList.AdItem item = new AdList().new AdItem();
		ResourceDownloader downloader = new ResourceDownloader(activity, url, new ResourceDownloader.DownloadListener() {
			@Override
			public void onSuccess(String url, String path) {
				events.add("ok " + url + " " + path);
			}

			@Override
			public void onError(String url, int error) {
				events.add("error " + url + " " + error);
			}
		});
		downloader.startDownload(item, true, "wall", 3);
		downloader.executor.shutdown();
		// Fails the test if the download has not finished within 10 seconds.
		assertTrue(downloader.executor.awaitTermination(10, TimeUnit.SECONDS));
		return item;
	}

	@Test
	public void downloadsImageIntoCacheAndReportsIt() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String url = base + "/ad.png";
		AdList.AdItem item = download(activity, url);

		// The expected path comes from the same cache-file helper the downloader uses for this
		// URL.
		String path = PromotionHelper.getCacheFile(activity, url).getAbsolutePath();
		assertEquals("ok " + url + " " + path, events.get(0));
		assertArrayEquals(IMAGE, Files.readAllBytes(new File(path).toPath()));
		assertEquals(path, item.getImageUrl());
		assertTrue(item.isEnabled());
		// the first-in-line download is kept as a cache entry under its version
		assertEquals(3, PromotionHelper.wallCache.get("wall").version);
	}

	@Test
	public void failedDownloadReportsError() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String url = base + "/missing.png";
		AdList.AdItem item = download(activity, url);

		// A 404 reply is reported with error code 1.
		assertEquals("error " + url + " 1", events.get(0));
		// On failure the item's image URL stays unset, yet the item remains enabled.
		assertNull(item.getImageUrl());
		assertTrue(item.isEnabled());
	}

	@Test
	public void promotionListIsFetchedButItsHiddenCharsetNameEndsTheLoadAsFailed() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PromotionManager manager = new PromotionManager(activity);
		// The load finishes on another thread; either callback counts the latch down, so the await
		// ends on success or failure.
		CountDownLatch done = new CountDownLatch(1);
		manager.setListener(new PromotionManager.PromotionListener() {
			@Override
			public void onReady(PromotionManager m) {
				events.add("ready");
				done.countDown();
			}

			@Override
			public void onError(PromotionManager m, int error) {
				events.add("error " + error);
				done.countDown();
			}
		});
		manager.loadPromotions(base + "/promotions");
		assertTrue(done.await(10, TimeUnit.SECONDS));

		// the reply is read with a charset looked up by a hidden name: reported as a failed download
		assertEquals(Arrays.asList("served", "error 1"), events);
		// After the failed load the manager holds no promotion.
		assertFalse(manager.hasPromotion());
	}
}
