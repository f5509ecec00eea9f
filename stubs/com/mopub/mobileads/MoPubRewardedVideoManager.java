/* Stand-in for the MoPub SDK's rewarded video manager: per ad unit, a load succeeds asynchronously
 * on the main looper (it fails without an ad unit id) and reports loaded; a show of a loaded video
 * reports started (emitting the unit's impression), completed with its reward, then closed. The
 * reward's label and amount come from the ad server, which this stand-in does not have: the
 * completed video earns a successful reward with an empty label and amount 0. */
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;
import com.mopub.network.ImpressionsEmitter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideoManager {
    static MoPubRewardedVideoListener listener;
    static final Set<String> loading = new HashSet<String>();
    static final Set<String> ready = new HashSet<String>();
    private static boolean playing;

    /** A new load of the unit may start: none is running, none is waiting or playing. */
    public static boolean isCanFetch(String adUnitId) {
        return !loading.contains(adUnitId) && !ready.contains(adUnitId) && !playing;
    }

    public static void resetPlayStatus() {
        playing = false;
    }

    static void load(final String adUnitId) {
        if (loading.contains(adUnitId) || ready.contains(adUnitId)) {
            return;
        }
        loading.add(adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading.remove(adUnitId);
                if (adUnitId == null || adUnitId.isEmpty()) {
                    if (listener != null) {
                        listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.MISSING_AD_UNIT_ID);
                    }
                    return;
                }
                ready.add(adUnitId);
                if (listener != null) {
                    listener.onRewardedVideoLoadSuccess(adUnitId);
                }
            }
        });
    }

    static void show(final String adUnitId) {
        if (!ready.remove(adUnitId)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                    }
                }
            });
            return;
        }
        playing = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoStarted(adUnitId);
                }
                ImpressionsEmitter.send(adUnitId);
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward(true, "", 0));
                }
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                playing = false;
                if (listener != null) {
                    listener.onRewardedVideoClosed(adUnitId);
                }
            }
        });
    }
}
