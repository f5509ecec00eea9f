package com.calvonia.adplugin;

import android.util.Log;

import com.calvonia.adplugincore.AdCallback;
import com.solbevio.puzzlegame.dnmquest.StringResolver;

/**
 * Hands the app wall, promotion and video events of adplugincore on to Unity: each event goes to
 * the UnityCallback method that sends its SubscribeFunction. Events without one are only logged.
 */
public class AdCoreCallback implements AdCallback {
    private static UnityCallback unity() {
        UnityCallback c = AdPlugIn.callbackinterfaceforunity;
        if (null == c)
            Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
        return c;
    }

    private static void log(String info) {
        Log.d(StringResolver.resolve(""), StringResolver.resolve("") + info);
    }

    // video opened from a promotion: PUSH_AD_VIDEO_START
    @Override
    public void onVideoStart() {
        UnityCallback c = unity();
        if (null != c)
            c.onPushAdVideoStart();
    }

    @Override
    public void onVideoUrl(String url) {
        log(url);
    }

    // promotion image closed: PUSH_AD_CLOSE
    @Override
    public void onPromotionImageClosed() {
        UnityCallback c = unity();
        if (null != c)
            c.onPushAdClose();
    }

    @Override
    public void onPromotionImageClickUrl(String info) {
        log(info);
    }

    // looping local video closed: LOCAL_VIDEO_CLOSE
    @Override
    public void onVideoClosed() {
        UnityCallback c = unity();
        if (null != c)
            c.onLocalVideoClose();
    }

    // promotion image clicked: PUSH_AD_CLICK
    @Override
    public void onPromotionImageClicked() {
        UnityCallback c = unity();
        if (null != c)
            c.onPushAdClick();
    }

    @Override
    public void onPromotionVideoClickUrl(String info) {
        log(info);
    }

    // promotion video clicked: PUSH_AD_VIDEO_CLICK
    @Override
    public void onPromotionVideoClicked() {
        UnityCallback c = unity();
        if (null != c)
            c.onPushAdVideoClick();
    }

    // app wall entry clicked: APP_WALL_CLICK with its id
    @Override
    public void onAppWallClicked(String info) {
        UnityCallback c = unity();
        if (null != c)
            c.onAppWallClick(info);
    }

    // promotion shown: PUSH_AD_START
    @Override
    public void onPromotionStart() {
        UnityCallback c = unity();
        if (null != c)
            c.onPushAdStart();
    }

    // promotion video closed: PUSH_AD_VIDEO_CLOSE
    @Override
    public void onPromotionVideoClosed() {
        UnityCallback c = unity();
        if (null != c)
            c.onPushAdVideoClose();
    }

    // exit chosen on the wall or exit screen: APP_WALL_EXIT_APPLICATION
    @Override
    public void onAppWallExit() {
        UnityCallback c = unity();
        if (null != c)
            c.onAppWallExitApplication();
    }

    @Override
    public void onPromotionUrl(String url) {
        log(url);
    }

    // wall or exit screen closed: APP_WALL_CLOSE
    @Override
    public void onAdDismissed() {
        UnityCallback c = unity();
        if (null != c)
            c.onAppWallClose();
    }
}
