/*
 * Fetches a promotion configuration, picks one promotion from it, makes sure that promotion's
 * image file is on local storage, and launches a full-screen activity to show it. loadPromotions
 * starts a ConfigLoader whose success callback passes the store to selectPromotion.
 * selectPromotion either reuses a cached image path or starts a ResourceDownloader, and both
 * routes end in onDownloaded, which marks the manager loaded and calls onReady. showPromotion does
 * nothing until that has happened.
 */
package com.calvonia.promotion;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.solbevio.puzzlegame.dnmquest.StringResolver;
import com.calvonia.adplugincore.AdPlugin;
import com.calvonia.adplugincore.ResourceHelper;
import com.calvonia.adplugincore.VideoManager;
import com.calvonia.promotion.PromotionStore.StoreItem;

public class PromotionManager {
	/**
	 * onReady fires both when an image is ready and when no promotion was selected, so
	 * implementations should check hasPromotion; onError gets 1 when the configuration fails and 2
	 * when the image download fails.
	 */
	public static interface PromotionListener {
		public void onReady(PromotionManager manager);
		public void onError(PromotionManager manager, int error);
	}
	
	Activity activity;
	PromotionListener listener;
	/**
	 * Set only by onDownloaded; showPromotion requires it together with selectedPromotion.
	 */
	boolean loaded;
	StoreItem selectedPromotion;
	/**
	 * Each callback clears its own field after reporting, so these are non-null only while work is
	 * pending.
	 */
	ConfigLoader loader;
	ResourceDownloader downloader;
	String loadedPath;
	/**
	 * Kept so showPromotion can increment the show count in the same store the selection was made
	 * from.
	 */
	PromotionStore promotions;
	
	public PromotionManager(Activity activity) {
		this.activity = activity;
		this.listener = null;
		this.loaded = false;
		this.selectedPromotion = null;
		this.loader = null;
		this.downloader = null;
		this.loadedPath = null;
	}
	
	public void setListener(PromotionListener listener) {
		this.listener = listener;
	}
	
	public void loadPromotions(String url) {
		this.loader = new ConfigLoader(this.activity, url, new ConfigLoader.LoadCallback() {
			@Override
			public void onSuccess(PromotionStore store) {
				Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
				selectPromotion(store);
				loader = null;
			}

			@Override
			public void onFailure(int error) {
				Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
				if(listener != null) {
					listener.onError(PromotionManager.this, 1);
				}
				loader = null;
			}
		});
		this.loader.load();
	}
	
	/**
	 * Takes the first item whose show count is below its maximum and whose package is not
	 * installed. It also remembers the first uninstalled item regardless of count. If the scan
	 * reaches the last item and that item has priority 1, counts are reset and the remembered item
	 * is chosen. Example: A installed, B shown 3 of 3, C shown 2 of 2 with priority 1.
	 * firstAvailable becomes 1, and at C the counts reset and B is selected. A qualifying last
	 * item breaks out before the reset check.
	 */
	private void selectPromotion(PromotionStore store) {
		promotions = store;
		int firstAvailable = -1;
		for(int i = 0; i < store.getItems().size(); i++) {
			StoreItem p = store.getItems().get(i);
			// promotion count not reached and app not installed
			if(p.getShowCount() < p.getMaxShows() && !PromotionHelper.isPackageInstalled(activity, p.getPackageName())) {
				this.selectedPromotion = p;
				break;
			} else if(-1 == firstAvailable && !PromotionHelper.isPackageInstalled(activity, p.getPackageName())){
				firstAvailable = i;
			}
			// no candidate found up to the last item: reset the show counts
			if(i == store.getItems().size() - 1 
			&& p.getPriority() == 1) {
				store.resetCounts(activity);
				if(-1 != firstAvailable) {
					this.selectedPromotion = store.getItems().get(firstAvailable);
				}
			}
		}
		if(this.selectedPromotion != null) {
			StoreItem p = this.selectedPromotion;
			boolean needDownload = false;
			// The cache is keyed by package name; cached version 3 with item version 4 downloads
			// again, while 4 and 4 reuses the file.
			CacheEntry record = PromotionHelper.promotionCache.get(p.getPackageName());
			if(record == null || this.selectedPromotion.getVersion() > record.version) {
				needDownload = true;
			}
			// Only items with a non-zero duration get their video prepared, whether or not the
			// image is downloaded.
			if(this.selectedPromotion.getDuration() != 0) {
				VideoManager.getInstance().prepareVideoUrl(activity, p.getPackageName(), p.getVideoUrl(), p.getWidth(), p.getHeight());
			}
			if(needDownload) {
				Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
	
				downloader = new ResourceDownloader(this.activity, this.selectedPromotion.getImageUrl(),
						new ResourceDownloader.DownloadListener() {
					@Override
					public void onSuccess(String url, String path) {
						Log.d(StringResolver.resolve(""), StringResolver.resolve("") + path);
						onDownloaded(url, path);
						downloader = null;
					}

					@Override
					public void onError(String url, int error) {
						Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
						if(listener != null) {
							listener.onError(PromotionManager.this, 2);
						}
						downloader = null;
					}
				});
				// keepFile 1 makes the downloader store the file through
				// PromotionHelper.storePromotionCache, so a later selection can skip the download.
				if(1 == this.selectedPromotion.getKeepFile()) {
					downloader.startDownloadInBackground(true, this.selectedPromotion.getPackageName(), this.selectedPromotion.getVersion());
				} else {
					downloader.startDownloadInBackground(false, this.selectedPromotion.getPackageName(), this.selectedPromotion.getVersion());
				}
			} else {
				// Cached route: the path is rebuilt under the app's files directory, and onReady
				// fires synchronously inside the config callback.
				String path = activity.getApplicationContext().getFilesDir().getAbsolutePath() + StringResolver.resolve("") + record.fileName;
				Log.e(StringResolver.resolve(""), StringResolver.resolve("") + path);
				onDownloaded(this.selectedPromotion.getImageUrl(), path);
			}
		} else {
			// No promotion chosen still reports onReady, leaving hasPromotion false.
			if(listener != null) {
				listener.onReady(this);
			}
		}
	}
	
	/**
	 * On the download route this runs on the downloader's executor thread, so onReady can arrive
	 * off the main thread.
	 */
	private void onDownloaded(String url, String path) {
		loaded = true;
		loadedPath = path;
		if(listener != null) {
			listener.onReady(this);
		}
	}
	
	public boolean hasPromotion() {
		return this.selectedPromotion != null;
	}
	
	/**
	 * This method is silent unless an image is ready. It launches PromotionActivity with the image
	 * path, package name, keep-file flag and a fixed 0, uses an animation looked up by name as the
	 * enter transition, and notifies AdPlugin's global listener.
	 */
	public void showPromotion() {
		if(loaded && selectedPromotion != null) {
			Log.d(StringResolver.resolve(""), StringResolver.resolve("") + loadedPath);
			// Incrementing before launch feeds the maxShows check on the next selectPromotion.
			promotions.incrementCount(activity, selectedPromotion);
			Intent intent = new Intent(activity.getApplicationContext(), PromotionActivity.class);
			intent.putExtra(StringResolver.resolve(""), loadedPath);
			intent.putExtra(StringResolver.resolve(""), selectedPromotion.getPackageName());
			intent.putExtra(StringResolver.resolve(""), selectedPromotion.getKeepFile());
			intent.putExtra(StringResolver.resolve(""), 0);
			activity.startActivity(intent);
			int animatorId = ResourceHelper.getResourceId(this.activity.getApplicationContext().getPackageName(), StringResolver.resolve(""), StringResolver.resolve(""));
			activity.overridePendingTransition(animatorId, 0);
			if(AdPlugin.listener != null) {
				AdPlugin.listener.onPromotionStart();
				AdPlugin.listener.onPromotionUrl(selectedPromotion.getPackageName());
			}
		}
	}
}
