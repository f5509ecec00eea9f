/* Stand-in for the MoPub SDK's rewarded video calls; the state lives in MoPubRewardedVideoManager. */
package com.mopub.mobileads;

public class MoPubRewardedVideos {
    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        MoPubRewardedVideoManager.listener = listener;
    }

    public static void loadRewardedVideo(String adUnitId) {
        MoPubRewardedVideoManager.load(adUnitId);
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return MoPubRewardedVideoManager.ready.contains(adUnitId);
    }

    public static void showRewardedVideo(String adUnitId) {
        MoPubRewardedVideoManager.show(adUnitId);
    }
}
