/* Stand-in for the MoPub SDK's banner view: a plain View whose load succeeds asynchronously on the
 * main looper with a standard 320x50 banner (it fails without an ad unit id), reports loaded and
 * emits the unit's impression. It keeps the targeting keywords it is given. */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mopub.network.ImpressionsEmitter;

public class MoPubView extends View {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private String keywords;
    private BannerAdListener listener;
    private int adWidth;
    private int adHeight;
    private boolean destroyed;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /** Width of the loaded banner in dp, 0 before one has loaded. */
    public int getAdWidth() {
        return adWidth;
    }

    /** Height of the loaded banner in dp, 0 before one has loaded. */
    public int getAdHeight() {
        return adHeight;
    }

    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (adUnitId == null || adUnitId.isEmpty()) {
                    listener.onBannerFailed(MoPubView.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                    return;
                }
                adWidth = 320;
                adHeight = 50;
                listener.onBannerLoaded(MoPubView.this);
                ImpressionsEmitter.send(adUnitId);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
