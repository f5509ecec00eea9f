/* Stand-in for the MoPub SDK's interstitial: a load succeeds asynchronously on the main looper
 * (it fails without an ad unit id) and reports loaded; a show of a ready ad reports shown, emits
 * the unit's impression and then reports dismissed. */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.network.ImpressionsEmitter;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean loading;
    private boolean ready;
    private boolean playing;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (loading || ready) {
            return;
        }
        loading = true;
        // Here a load always succeeds for a non-empty ad unit id, unlike the SDK, whose ad request
        // can also fail, as for lack of fill.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (adUnitId == null || adUnitId.isEmpty()) {
                    if (listener != null) {
                        listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                    }
                    return;
                }
                ready = true;
                if (listener != null) {
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** A new load may start: none is running, none is waiting to be shown or playing. */
    public boolean isCanFetch() {
        return !loading && !ready && !playing;
    }

    public boolean show() {
        if (!ready) {
            return false;
        }
        ready = false;
        playing = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialShown(MoPubInterstitial.this);
                }
                ImpressionsEmitter.send(adUnitId);
            }
        });
        // Dismissed follows shown at once here; in the SDK it comes only when the user closes the
        // ad.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                playing = false;
                if (listener != null) {
                    listener.onInterstitialDismissed(MoPubInterstitial.this);
                }
            }
        });
        return true;
    }

    public void resetPlayStatus() {
        playing = false;
    }
}
