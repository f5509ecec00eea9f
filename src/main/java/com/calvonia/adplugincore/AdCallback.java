package com.calvonia.adplugincore;

public interface AdCallback {
	void onVideoUrl(String url);
	void onVideoStart();
	void onVideoComplete();
	void onVideoError(String info);
	void onVideoClosed();
	void onAppWallShown();
	void onAppWallError(String info);
	void onAppWallClosed();
	void onPromotionError(String info);
	void onPromotionStart();
	void onPromotionShown();
	void onPromotionClosed();
	void onPromotionUrl(String url);
    void onAdDismissed();
}
