/*
 * Loads the wall's ad list with AdListLoader, then makes sure each entry's image is on local
 * storage before the wall opens. processWallData runs on the loader's worker thread. It starts a
 * ResourceDownloader for each entry that is newer than the cache, and points cached entries at
 * their file and enables them. isAllDownloaded is true only when the list is non-empty and every
 * entry is enabled. openWall and openWallWithFlag pass the list and mode to AppWallActivity, and
 * openExit starts ExitActivity.
 */
package com.calvonia.appwall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solbevio.puzzlegame.dnmquest.StringResolver;
import com.calvonia.promotion.CacheEntry;
import com.calvonia.promotion.PromotionHelper;
import com.calvonia.promotion.ResourceDownloader;

public class AppWall {

	/**
	 * onDone is called after each successful image download, and onDoneWithCode with 2 after each
	 * failed one, so a wall with several new entries can call back several times.
	 */
	public interface ResultListener {
		void onDone(AppWall wallMgr);

		void onDoneWithCode(AppWall wallMgr, int code);
	}

	Activity activity;

	public AppWall(Activity activity) {
		this.activity = activity;
		listener = null;
		wallData = null;
		loader = null;
	}

	private void processWallData(AdList wallData) {
		this.wallData = wallData;
		for (int i = 0; i < wallData.getAds().size(); i++) {
			AdList.AdItem item = wallData.getAds().get(i);
			// download unless a cached copy with at least the same version exists
			boolean newer = true;
			CacheEntry entry = PromotionHelper.wallCache.get(item.getUrl());
			if ((entry != null) && (item.getVersion() <= entry.version)) {
				newer = false;
			}
			if (newer) {
				ResourceDownloader downloader = null;
				String imageUrl;
				// The first entry takes its image URL from getPackageName, and every later entry
				// from getDescription.
				if (i != 0) {
					imageUrl = item.getDescription();
				} else {
					imageUrl = item.getPackageName();
				}
				downloader = new ResourceDownloader(activity, imageUrl, new ResourceDownloader.DownloadListener() {
					@Override
					public void onSuccess(String url, String path) {
						Log.d(StringResolver.resolve(""), StringResolver.resolve("") + path);
						if (listener != null) {
							listener.onDone(AppWall.this);
						}
					}

					@Override
					public void onError(String url, int errorCode) {
						Log.d(StringResolver.resolve(""),
								StringResolver.resolve(""));
						if (listener != null) {
							listener.onDoneWithCode(AppWall.this, 2);
						}
					}
				});
				// Passes the item with its URL and version, the same URL that is used as the wall
				// cache key above.
				downloader.startDownload(item, false, item.getUrl(), item.getVersion());
			} else {
				// The local path is the app's files directory joined to the cached file name.
				item.setImageUrl(this.activity.getApplicationContext().getFilesDir().getAbsolutePath() + StringResolver.resolve("")
						+ entry.fileName);
				item.setEnabled(true);
			}
		}
	}

	AdListLoader loader;

	AdList wallData;
	ResultListener listener;

	/**
	 * Sent unchanged to AppWallActivity as an extra; it is 0 until setMode is called.
	 */
	int mode;

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Each call replaces the loader, and it is cleared when loading finishes either way. A failed
	 * load leaves wallData as it was and does not call the listener.
	 */
	public void loadWall(String url) {
		loader = new AdListLoader(activity, url, new AdListLoader.LoadCallback() {
			@Override
			public void onSuccess(AdList adList) {
				Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
				processWallData(adList);
				loader = null;
			}

			@Override
			public void onError(int errorCode) {
				loader = null;
			}
		});
		loader.load();
	}

	/**
	 * For example, with 3 entries where the second is not yet enabled, this logs index 1 with its
	 * URL and returns false.
	 */
	public boolean isAllDownloaded() {
		if ((wallData == null) || (wallData.getAds().size() <= 0)) {
			return false;
		}
		for (int i = 0; i < wallData.getAds().size(); i++) {
			if (!wallData.getAds().get(i).isEnabled()) {
				Log.d(StringResolver.resolve(""),
						StringResolver.resolve("") + i + wallData.getAds().get(i).getUrl());
				return false;
			}
		}
		Log.d(StringResolver.resolve(""),
				StringResolver.resolve(""));
		return true;
	}

	public void openWall() {
		Intent intent = new Intent(this.activity.getApplicationContext(), AppWallActivity.class);
		Bundle bundle = new Bundle();
		// putSerializable accepts AdList, so the whole list travels in the intent's extras.
		bundle.putSerializable(StringResolver.resolve(""), wallData);
		intent.putExtras(bundle);
		intent.putExtra(StringResolver.resolve(""), mode);
		this.activity.startActivity(intent);
	}

	public void openWallWithFlag() {
		Intent intent = new Intent(this.activity.getApplicationContext(), AppWallActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(StringResolver.resolve(""), wallData);
		intent.putExtras(bundle);
		intent.putExtra(StringResolver.resolve(""), mode);
		// Same as openWall plus one extra boolean set to true.
		intent.putExtra(StringResolver.resolve(""), true);
		this.activity.startActivity(intent);
	}

	public void openExit() {
		Intent intent = new Intent(this.activity.getApplicationContext(), ExitActivity.class);
		this.activity.startActivity(intent);
	}
}
