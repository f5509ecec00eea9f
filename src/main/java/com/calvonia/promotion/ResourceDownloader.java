/*
 * Downloads one remote file over HTTP into a cache file chosen by PromotionHelper and reports the
 * result through DownloadListener. Each instance owns a single-thread executor, so the transfer
 * and every listener call run off the caller's thread, one job after another. startDownload also
 * updates an AdItem and may store into the wall cache. startDownloadInBackground skips the item
 * and may store into the promotion cache. A download counts as successful only when the saved
 * file's length equals the server's Content-Length.
 */
package com.calvonia.promotion;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.solbevio.puzzlegame.dnmquest.StringResolver;
import com.calvonia.appwall.AdList.AdItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResourceDownloader {
	ExecutorService executor;
	/**
	 * Weak references let pending jobs outlive the activity or item; get() returns null once they
	 * are collected.
	 */
	private WeakReference<Activity> activityRef;
	private WeakReference<AdItem> targetRef;
	private String url;
	private DownloadListener listener;
	
	public static interface DownloadListener {
		public void onSuccess(String url, String path);
		public void onError(String url, int error);
	}
	
	public ResourceDownloader(Activity activity, String url, DownloadListener listener) {
		this.activityRef = new WeakReference<Activity>(activity);
		this.url = url;
		this.listener = listener;
		
		executor = Executors.newFixedThreadPool(1);
	}
	
	/**
	 * Returns the server's Content-Length, or 0 on any exception. It does not count the bytes
	 * written, so callers compare it with the file length afterwards. An unknown length gives -1,
	 * which callers treat as failure because it is not positive.
	 */
	private int download(String link, boolean saveToCache, String key, int version) {
		int filesize = 0;
		try {
			File dest = PromotionHelper.getCacheFile(this.activityRef.get(), link);
			URL url = new URL(link);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setInstanceFollowRedirects(true);
			filesize = connection.getContentLength();
			InputStream stream = connection.getInputStream();
			// FileOutputStream truncates, so any earlier file at dest is overwritten.
			OutputStream fo = new FileOutputStream(dest);
			PromotionHelper.copyStream(stream, fo);
			fo.close();
		} catch(Exception e) {
			e.printStackTrace();
			return 0;
		}
		return filesize;
	}
	
	public void startDownload(AdItem target, final boolean saveToCache, final String key, final int version) {
		this.targetRef = new WeakReference<AdItem>(target);
		executor.submit(new Runnable() {
			@Override
			public void run() {
				// attempt starts at 1, so download runs exactly once; a larger start value would
				// add retries, with a positive size stopping early.
				int attempt = 1;
				int filesize = 0;
				while(attempt-- > 0) {
					filesize = download(url, saveToCache, key, version);
					if(filesize > 0) break;
				}
				if(filesize > 0) {
					File dest = PromotionHelper.getCacheFile(activityRef.get(), url);
					long length = dest.length();
					// Files over 150 KiB (153600 bytes) are only logged, not rejected.
					if(length > 150*1024) {
						Log.e(StringResolver.resolve(""), StringResolver.resolve("") + length + StringResolver.resolve(""));
					}
					// Example: Content-Length 50000 with 48000 bytes on disk takes the error
					// branch with code 1.
					if(length == filesize) {
						targetRef.get().setImageUrl(dest.getAbsolutePath());
						targetRef.get().setEnabled(true);
						// The listener hears success before the cache entry is stored, so
						// onSuccess handlers cannot rely on the cache being updated yet.
						listener.onSuccess(url, dest.getAbsolutePath());
						if(saveToCache) {
							PromotionHelper.storeWallCache(activityRef, dest, key, version);
						}
					} else {
						// On failure the item is still enabled, but with a null image URL.
						targetRef.get().setImageUrl(null);
						targetRef.get().setEnabled(true);
						Log.e(StringResolver.resolve(""), StringResolver.resolve("") + filesize + StringResolver.resolve("") + length);
						listener.onError(url, 1);
					}
				} else {
					targetRef.get().setImageUrl(null);
					targetRef.get().setEnabled(true);
					Log.e(StringResolver.resolve(""), StringResolver.resolve("") + filesize);
					listener.onError(url, 1);
				}
			}
		});
	}
	
	/**
	 * Same checks as startDownload without the AdItem updates; PromotionManager passes its
	 * keepFile flag as saveToCache.
	 */
	void startDownloadInBackground(final boolean saveToCache, final String key, final int version) {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				int filesize = download(url, saveToCache, key, version);
				if(filesize > 0) {
					File dest = PromotionHelper.getCacheFile(activityRef.get(), url);
					long length = dest.length();
					if(length > 150*1024) {
						Log.e(StringResolver.resolve(""), StringResolver.resolve("") + length + StringResolver.resolve(""));
					}
					if(length == filesize) {
						listener.onSuccess(url, dest.getAbsolutePath());
						if(saveToCache) {
							PromotionHelper.storePromotionCache(activityRef, dest, key, version);
						}
					} else {
						Log.e(StringResolver.resolve(""), StringResolver.resolve("") + filesize + StringResolver.resolve("") + length);
						// Both failure kinds report code 1 here; PromotionManager turns any
						// download error into its own code 2.
						listener.onError(url, 1);
					}
				} else {
					Log.e(StringResolver.resolve(""), StringResolver.resolve("") + filesize);
					listener.onError(url, 1);
				}
			}
		});
	}
}
