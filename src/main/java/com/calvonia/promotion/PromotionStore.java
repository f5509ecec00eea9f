/*
 * Holds the promotion items parsed from the config and keeps each item's show count in a private
 * SharedPreferences file named after the app package plus a resolved suffix. saveAll loads each
 * item's stored count into the item and writes its key, package name and maximum shows.
 * incrementCount and resetCounts then update the stored counts. Preference keys join prefix, fixed
 * parts and the item key, so two items with the same key share one count.
 */
package com.calvonia.promotion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.solbevio.puzzlegame.dnmquest.StringResolver;

import java.util.Vector;

public class PromotionStore {
	Vector<StoreItem> getItems() {
		return items;
	}

	/**
	 * Items in the order they were added; duplicates are kept.
	 */
	Vector<StoreItem> items = new Vector<StoreItem>();
	String prefix = StringResolver.resolve("");

	/**
	 * A non-static inner class, so instances are made through a store, as in store.new
	 * StoreItem().
	 */
	public class StoreItem {
		private int width;
		private int height;
		/**
		 * Not set from the config; saveAll fills it from preferences and incrementCount advances
		 * it.
		 */
		private int showCount;
		private int maxShows;
		private String imageUrl;
		private String videoUrl;
		private String key;
		private String packageName;
		private int priority;
		private int duration;
		private int version;

		public int getVersion() {
			return version;
		}

		public void setVersion(int version) {
			this.version = version;
		}

		private int keepFile;

		public void setKey(String key) {
			this.key = key;
		}

		public int getKeepFile() {
			return keepFile;
		}

		public void setKeepFile(int keepFile) {
			this.keepFile = keepFile;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public int getPriority() {
			return priority;
		}

		public void setPriority(int priority) {
			this.priority = priority;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getKey() {
			return key;
		}

		public void setVideoUrl(String url) {
			videoUrl = url;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public String getPackageName() {
			return packageName;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setDuration(int duration) {
			this.duration = duration;
		}

		public String getVideoUrl() {
			return videoUrl;
		}

		public void setMaxShows(int maxShows) {
			this.maxShows = maxShows;
		}

		public int getWidth() {
			return width;
		}

		public void setShowCount(int showCount) {
			this.showCount = showCount;
		}

		public int getHeight() {
			return height;
		}

		public int getDuration() {
			return duration;
		}

		public int getMaxShows() {
			return maxShows;
		}

		public int getShowCount() {
			return showCount;
		}
	}

	public void saveAll(Activity ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(ctx.getPackageName() + StringResolver.resolve(""), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		for (StoreItem item : items) {
			// The saved count is read before anything is written, so a count survives a config
			// reload; a key seen for the first time starts at 0.
			item.setShowCount(sharedPreferences.getInt(prefix + StringResolver.resolve("") + item.getKey() + StringResolver.resolve(""), 0));
			editor.putString(prefix + StringResolver.resolve("") + item.getKey() + StringResolver.resolve(""), item.getKey());
			editor.putString(prefix + StringResolver.resolve("") + item.getKey() + StringResolver.resolve(""), item.getPackageName());
			editor.putInt(prefix + StringResolver.resolve("") + item.getKey() + StringResolver.resolve(""), item.getMaxShows());
		}
		// One commit writes the entries of all items together.
		editor.commit();
	}

	public void incrementCount(Activity ctx, StoreItem item) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(ctx.getPackageName() + StringResolver.resolve(""), Context.MODE_PRIVATE);
		// The in-memory count rises first and then that value is stored, e.g. 2 becomes 3 in both
		// places.
		item.setShowCount(item.getShowCount() + 1);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(prefix + StringResolver.resolve("") + item.getKey() + StringResolver.resolve(""), item.getShowCount());
		editor.commit();
	}

	public void addItem(StoreItem item) {
		items.add(item);
	}

	public void resetCounts(Activity ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(ctx.getPackageName() + StringResolver.resolve(""), Context.MODE_PRIVATE);
		for (StoreItem item : items) {
			item.setShowCount(0);
			// Unlike saveAll, this uses a new editor and commit for each item.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(prefix + StringResolver.resolve("") + item.getKey() + StringResolver.resolve(""), 0);
			editor.commit();
		}
	}
}
