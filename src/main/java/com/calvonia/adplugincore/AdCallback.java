/*
 * Callback contract for video, promotion and app wall events; the managers call it through the
 * static listener that AdPlugin holds.
 */
package com.calvonia.adplugincore;

public interface AdCallback {
	void onVideoUrl(String url);
	void onVideoStart();
	void onPromotionImageClosed();
	void onPromotionImageClickUrl(String url);
	void onVideoClosed();
	void onPromotionImageClicked();
	void onPromotionVideoClickUrl(String url);
	void onPromotionVideoClicked();
	void onAppWallClicked(String id);
	void onPromotionStart();
	void onPromotionVideoClosed();
	void onAppWallExit();
	void onPromotionUrl(String url);
    void onAdDismissed();
}
