package com.calvonia.adplugin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.InterstitialAd;
import com.solbevio.puzzlegame.dnmquest.StringResolver;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the lifecycle of MoPub ads and their related events.
 */
public class MoPubAdManager {
    private static MoPubAdManager instance;
    private String[] adUnitIds;
    private RequestParameters requestParameters;
    private MoPubNative moPubNative;
    private MoPubStaticNativeAdRenderer staticNativeAdRenderer;
    private MoPubVideoNativeAdRenderer videoNativeAdRenderer;
    private GooglePlayServicesAdRenderer googlePlayServicesAdRenderer;
    private FacebookAdRenderer facebookAdRenderer;
    private RelativeLayout adContainer;
    private View nativeAdView;
    private InterstitialAd interstitialAd;
    private ArrayList<String> adKeyList;
    private InterstitialAd secondInterstitialAd;
    private String[] placementIds;
    private Map<String, MoPubInterstitial> interstitialsByKey;
    private Map<String, Integer> countByKey;
    private Activity activity = null;
    final String logTag;
    private long lastRequestTime;
    private long durationMs;
    long checkIntervalMs;
    private long lastAdClosedTime;
    private boolean initialized;
    private Boolean bannerVisible;
    private Boolean nativeVisible;
    private Boolean interstitialShowing;
    private long lastNativeLoadTime;
    int adRound;
    private ArrayList<ArrayList<String>> adKeyGroups;
    private String currentAdKey;
    private int adMode;
    private Boolean rewardShowing;
    private long lastDailyReset;
    private int retryCount;
    private long dailyCountCache;

    private void reportDailyEvents() {
        Log.d(logTag, StringResolver.resolve(""));
        int todayRequests = getTodayRequestCount();
        if (todayRequests >= 5) {
            Boolean dailyEventFired = false;
            int savedEventValue = getSavedEventValue();
            if ((todayRequests < 10) && (savedEventValue < 1)) {
                dailyEventFired = true;
                recordDailyCount(1);
            }
            else if ((todayRequests >= 10 && todayRequests < 15) && savedEventValue < 2) {
                dailyEventFired = true;
                recordDailyCount(2);
            }
            else if ((todayRequests >= 15) && savedEventValue < 3) {
                dailyEventFired = true;
                recordDailyCount(3);
            }

            int savedDailyValue = getTodayTotal();
            int todayDailyCount = getTodayCount();
            if (todayRequests >= 5 && todayDailyCount >= 1 && savedDailyValue < 1) {
                saveDailyValue(1);
                String adKey = StringResolver.resolve("");
                if (isAllowedPackage()) {
                    adKey = StringResolver.resolve("");
                }
                if (AdPlugIn.getIsUseFiA() && isSupported()) {
                    AdPlugIn.firebaseEvent(StringResolver.resolve("") + adKey);
                }
                if (AdPlugIn.getIsUseTG() && isTGAReady() && isWithinFourDays()) {
                    AdPlugIn.TGAAdEvent(StringResolver.resolve("") + adKey);
                }
                if (AdPlugIn.getIsUseF() && isFacebookEnabled()) {
                    AdPlugIn.facebookLogEvent(adKey);
                }
                savedDailyValue = 1;
            }

            if (todayRequests >= 8 && todayDailyCount >= 1 && savedDailyValue < 2) {
                saveDailyValue(2);
                String adKey = StringResolver.resolve("");
                if (isAllowedPackage()) {
                    adKey = StringResolver.resolve("");
                }
                if (AdPlugIn.getIsUseFiA() && isSupported()) {
                    AdPlugIn.firebaseEvent(StringResolver.resolve("") + adKey);
                }
                if (AdPlugIn.getIsUseTG() && isTGAReady() && isWithinFourDays()) {
                    AdPlugIn.TGAAdEvent(StringResolver.resolve("") + adKey);
                }
                if (AdPlugIn.getIsUseF() && isFacebookEnabled()) {
                    AdPlugIn.facebookLogEvent(adKey);
                }
                savedDailyValue = 2;
            }

            if (todayRequests >= 10 && todayDailyCount >= 1 && savedDailyValue < 3) {
                saveDailyValue(3);
                String adKey = StringResolver.resolve("");
                if (isAllowedPackage()) {
                    adKey = StringResolver.resolve("");
                }
                if (AdPlugIn.getIsUseT() && isCooldownExpired() && isWithinTrialWindow() && isTargetRegion()) {
                    AdPlugIn.galdeliaEvent(adKey);
                }
                if (AdPlugIn.getIsUseFiA() && isSupported()) {
                    AdPlugIn.firebaseEvent(StringResolver.resolve("") + adKey);
                }
                if (AdPlugIn.getIsUseTG() && isTGAReady() && isWithinFourDays()) {
                    AdPlugIn.TGAAdEvent(StringResolver.resolve("") + adKey);
                }
                if (AdPlugIn.getIsUseF() && isFacebookEnabled()) {
                    AdPlugIn.facebookLogEvent(StringResolver.resolve(""));
                }
                savedDailyValue = 3;
            }

            if (todayRequests >= 15 && todayDailyCount >= 2 && savedDailyValue < 4) {
                saveDailyValue(4);
                String adKey = StringResolver.resolve("");
                if (isAllowedPackage()) {
                    adKey = StringResolver.resolve("");
                }
                if (AdPlugIn.getIsUseT() && isCooldownExpired() && isWithinTrialWindow() && isTargetRegion()) {
                    AdPlugIn.galdeliaEvent(adKey);
                }
                if (AdPlugIn.getIsUseFiA() && isSupported()) {
                    AdPlugIn.firebaseEvent(StringResolver.resolve("") + adKey);
                }
                if (AdPlugIn.getIsUseTG() && isTGAReady() && isWithinFourDays()) {
                    AdPlugIn.TGAAdEvent(StringResolver.resolve("") + adKey);
                }
                if (AdPlugIn.getIsUseF() && isFacebookEnabled()) {
                    AdPlugIn.facebookLogEvent(StringResolver.resolve(""));
                }
                savedDailyValue = 4;
            }

            if (todayRequests >= 20 && todayDailyCount >= 3 && savedDailyValue < 5) {
                saveDailyValue(5);
                String adKey = StringResolver.resolve("");
                if (AdPlugIn.getIsUseFiA() && isSupported()) {
                    AdPlugIn.firebaseEvent(StringResolver.resolve("") + adKey);
                }
                if (AdPlugIn.getIsUseTG() && isTGAReady() && isWithinFourDays()) {
                    AdPlugIn.TGAAdEvent(StringResolver.resolve("") + adKey);
                }
                if (AdPlugIn.getIsUseF() && isFacebookEnabled()) {
                    AdPlugIn.facebookLogEvent(adKey);
                }
            }
        }

        int totalRequestCount = getTodayRequests();
        if (AdPlugIn.getIsUseFiA()) {
            AdPlugIn.firebaseSetUserProperty(StringResolver.resolve(""), String.valueOf(totalRequestCount));
        }
        if (AdPlugIn.getIsUseTG()) {
            JSONObject eventJson = new JSONObject();
            try {
                eventJson.put(StringResolver.resolve(""), totalRequestCount);
                AdPlugIn.setTGARoiAdUserProperties(eventJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (AdPlugIn.getIsUseF() && isFacebookEnabled()) {
            Bundle eventBundle = new Bundle();
            eventBundle.putInt(StringResolver.resolve(""), totalRequestCount);
            AdPlugIn.setFacebookUserProperties(eventBundle);
        }
        // Reset settings
        checkIntervalMs = 30 * 1000;
        if (AdPlugIn.getIsUseGA()) {
            AdPlugIn.setIsGASNoEnd(true);
        }
        notifyAdShown();
    }

    private void reportSessionEvents() {
        int adTotalCount = incrementShowCount();
        String adKey = StringResolver.resolve("");
        if (isAllowedPackage()) {
            adKey = StringResolver.resolve("");
        }
        if (AdPlugIn.getIsUseFiA()) {
            AdPlugIn.firebaseEvent(StringResolver.resolve("") + adKey);
            AdPlugIn.firebaseSetUserProperty(StringResolver.resolve(""), String.valueOf(adTotalCount));
        }
        if (AdPlugIn.getIsUseTG()) {
            if (isTGAReady() && isWithinFourDays()) {
                AdPlugIn.TGAAdEvent(StringResolver.resolve("") + adKey);
            }

            JSONObject eventJson = new JSONObject();
            try {
                eventJson.put(StringResolver.resolve(""), adTotalCount);
                AdPlugIn.setTGARoiAdUserProperties(eventJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (AdPlugIn.getIsUseF() && isFacebookEnabled()) {
            AdPlugIn.facebookLogEvent(StringResolver.resolve(""));
            Bundle eventBundle = new Bundle();
            eventBundle.putInt(StringResolver.resolve(""), adTotalCount);
            AdPlugIn.setFacebookUserProperties(eventBundle);
        }
        int dailyTotalCount = incrementDailyCount();
        int saveDailyCount = getSavedDailyCount();
        int savedDailyEventValue = getTodayTotal();

        if (saveDailyCount >= 5 && dailyTotalCount >= 1 && savedDailyEventValue < 1) {
            savedDailyEventValue = 1;
            saveDailyValue(savedDailyEventValue);

            adKey = StringResolver.resolve("");
            if (isAllowedPackage()) {
                adKey = StringResolver.resolve("");
            }

            if (AdPlugIn.getIsUseFiA() && isSupported()) {
                AdPlugIn.firebaseEvent(StringResolver.resolve("") + adKey);
            }
            if (AdPlugIn.getIsUseTG() && isTGAReady() && isWithinFourDays()) {
                AdPlugIn.TGAAdEvent(StringResolver.resolve("") + adKey);
            }
            if (AdPlugIn.getIsUseF() && isFacebookEnabled()) {
                AdPlugIn.facebookLogEvent(adKey);
            }
        }

        if (saveDailyCount >= 8 && dailyTotalCount >= 1 && savedDailyEventValue < 2) {
            savedDailyEventValue = 2;
            saveDailyValue(savedDailyEventValue);

            adKey = StringResolver.resolve("");
            if (isAllowedPackage()) {
                adKey = StringResolver.resolve("");
            }

            if (AdPlugIn.getIsUseFiA() && isSupported()) {
                AdPlugIn.firebaseEvent(StringResolver.resolve("") + adKey);
            }
            if (AdPlugIn.getIsUseTG() && isTGAReady() && isWithinFourDays()) {
                AdPlugIn.TGAAdEvent(StringResolver.resolve("") + adKey);
            }
            if (AdPlugIn.getIsUseF() && isFacebookEnabled()) {
                AdPlugIn.facebookLogEvent(adKey);
            }
        }

        if (saveDailyCount >= 10 && dailyTotalCount >= 1 && savedDailyEventValue < 3) {
            savedDailyEventValue = 3;
            saveDailyValue(savedDailyEventValue);

            adKey = StringResolver.resolve("");
            if (isAllowedPackage()) {
                adKey = StringResolver.resolve("");
            }

            if (AdPlugIn.getIsUseT() && isCooldownExpired() && isWithinTrialWindow() && isTargetRegion()) {
                AdPlugIn.galdeliaEvent(adKey);
            }
            if (AdPlugIn.getIsUseFiA() && isSupported()) {
                AdPlugIn.firebaseEvent(StringResolver.resolve("") + adKey);
            }
            if (AdPlugIn.getIsUseTG() && isTGAReady() && isWithinFourDays()) {
                AdPlugIn.TGAAdEvent(StringResolver.resolve("") + adKey);
            }
            if (AdPlugIn.getIsUseF() && isFacebookEnabled()) {
                AdPlugIn.facebookLogEvent(StringResolver.resolve(""));
            }
        }

        if (saveDailyCount >= 15 && dailyTotalCount >= 2 && savedDailyEventValue < 4) {
            savedDailyEventValue = 4;
            saveDailyValue(savedDailyEventValue);

            adKey = StringResolver.resolve("");
            if (isAllowedPackage()) {
                adKey = StringResolver.resolve("");
            }

            if (AdPlugIn.getIsUseT() && isCooldownExpired() && isWithinTrialWindow() && isTargetRegion()) {
                AdPlugIn.galdeliaEvent(adKey);
            }
            if (AdPlugIn.getIsUseFiA() && isSupported()) {
                AdPlugIn.firebaseEvent(StringResolver.resolve("") + adKey);
            }

            if (AdPlugIn.getIsUseTG() && isTGAReady() && isWithinFourDays()) {
                AdPlugIn.TGAAdEvent(StringResolver.resolve("") + adKey);
            }
            if (AdPlugIn.getIsUseF() && isFacebookEnabled()) {
                AdPlugIn.facebookLogEvent(StringResolver.resolve(""));
            }
        }

        if (saveDailyCount >= 20 && dailyTotalCount >= 3 && savedDailyEventValue < 5) {
            savedDailyEventValue = 5;
            saveDailyValue(savedDailyEventValue);

            adKey = StringResolver.resolve("");
            if (AdPlugIn.getIsUseFiA() && isSupported()) {
                AdPlugIn.firebaseEvent(StringResolver.resolve("") + adKey);
            }
            if (AdPlugIn.getIsUseTG() && isTGAReady() && isWithinFourDays()) {
                AdPlugIn.TGAAdEvent(StringResolver.resolve("") + adKey);
            }
            if (AdPlugIn.getIsUseF() && isFacebookEnabled()) {
                AdPlugIn.facebookLogEvent(adKey);
            }
        }

        int savedRoas = getSavedRoas();
        if (dailyTotalCount < 6 && dailyTotalCount >= 3 && savedRoas < 1) {
            saveDailyCount(1);
            adKey = StringResolver.resolve("");
            if (isAllowedPackage()) {
                adKey = StringResolver.resolve("");
            }
            if (AdPlugIn.getIsUseFiA() && isSupported()) {
                AdPlugIn.firebaseEvent(StringResolver.resolve("") + adKey);
            }
            if (AdPlugIn.getIsUseTG() && isTGAReady() && isWithinFourDays()) {
                AdPlugIn.TGAAdEvent(StringResolver.resolve("") + adKey);
            }
            if (AdPlugIn.getIsUseF() && isFacebookEnabled()) {
                AdPlugIn.facebookLogEvent(StringResolver.resolve(""));
            }
        } else if (dailyTotalCount >= 6 && savedRoas < 2) {
            saveDailyCount(2);
            adKey = StringResolver.resolve("");
            if (isAllowedPackage()) {
                adKey = StringResolver.resolve("");
            }
            if (AdPlugIn.getIsUseFiA() && isSupported()) {
                AdPlugIn.firebaseEvent(StringResolver.resolve("") + adKey);
            }
            if (AdPlugIn.getIsUseTG() && isTGAReady() && isWithinFourDays()) {
                AdPlugIn.TGAAdEvent(StringResolver.resolve("") + adKey);
            }
            if (AdPlugIn.getIsUseF() && isFacebookEnabled()) {
                AdPlugIn.facebookLogEvent(adKey);
            }
        }
        AdPlugIn.addInterClickAutoSend();
        Log.d(logTag, StringResolver.resolve(""));
        notifyAdClicked();
    }

    private void onResumed() {
        Log.d(logTag, StringResolver.resolve(""));
        int savedShowCount = incrementLaunchCount();
        if (AdPlugIn.getIsUseFiA() && isSupported()) {
            AdPlugIn.firebaseEvent(StringResolver.resolve(""));
            AdPlugIn.firebaseSetUserProperty(StringResolver.resolve(""), String.valueOf(savedShowCount));
        }
        if (AdPlugIn.getIsUseF() && isFacebookEnabled()) {
            AdPlugIn.facebookLogEvent(StringResolver.resolve(""));
            Bundle eventBundle = new Bundle();
            eventBundle.putInt(StringResolver.resolve(""), savedShowCount);
            AdPlugIn.setFacebookUserProperties(eventBundle);
        }

        lastAdClosedTime = System.currentTimeMillis();
        lastRequestTime = System.currentTimeMillis();
        if( AdPlugIn.getIsUseGA() )AdPlugIn.setIsGASNoEnd( false );

        refreshInterstitialStatus();
        refreshRewardedStates();
        if (initialized) {
            initialized = false;
            notifyRewardFinished("");
            notifyAudioFinish();
            MoPubRewardedVideoManager.resetPlayStatus();
        }
        notifyAdHidden();
    }

    private void refreshInterstitialStatus() {
        if (interstitialsByKey == null || countByKey == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for(Map.Entry<String, MoPubInterstitial> elem : interstitialsByKey.entrySet()){
                    if (elem.getValue().isReady()) {
                        countByKey.put(elem.getKey(),1);
                    } else {
                        countByKey.put(elem.getKey(),0);
                    }
                }
            }
        });
    }

    public static MoPubAdManager getInstance() {
        if (instance == null) {
            instance = new MoPubAdManager();
        }
        return instance;
    }

    // Disabled when the remote config value is 2
    private Boolean isConfigEnabled() {
        long enableConfig = AdPlugIn.getFrieBaseCfgLong(StringResolver.resolve(""));
        if (2 == enableConfig) {
            return false;
        }
        return true;
    }

    // Within 4 days of the saved timestamp, if the config allows it
    private Boolean isWithinTrialWindow() {
        if (isConfigEnabled() == false) {
            return false;
        }
        SharedPreferences prefs = activity.getSharedPreferences(StringResolver.resolve(""), 0);
        long lastTimeStamp = prefs.getLong(StringResolver.resolve(""), 0);
        Date currentDate = new Date();
        if (0 == lastTimeStamp) {
            // Saved date (None)
            return true;
        }
        // GAP
        if ((currentDate.getTime() - lastTimeStamp) < (4 * 24 * 60 * 60 * 1000)) {
            return true;
        }
        return false;
    }

    private Boolean isTargetRegion() {

        if (activity.getApplicationContext().getPackageName().contentEquals(StringResolver.resolve(""))) {
            return true;
        }

        String country = AdPlugIn.getNetCountry();
        if (country.isEmpty()) {
            country = activity.getResources().getConfiguration().locale.getCountry();
        }

        if (country.contentEquals(StringResolver.resolve(""))) {
            return true;
        }
        return false;
    }

    // Within 4 days of the saved timestamp
    private Boolean isWithinFourDays() {
        SharedPreferences prefs = activity.getSharedPreferences(StringResolver.resolve(""), 0);
        long lastTimeStamp = prefs.getLong(StringResolver.resolve(""), 0);
        Date currentDate = new Date();
        if (0 == lastTimeStamp) {
            // Saved date (None)
            return true;
        }
        // GAP
        if ((currentDate.getTime() - lastTimeStamp) < (4 * 24 * 60 * 60 * 1000)) {
            return true;
        }
        return false;
    }

    // Within 7 days of the saved timestamp
    private Boolean isWithinOneWeek() {
        SharedPreferences prefs = activity.getSharedPreferences(StringResolver.resolve(""), 0);
        long lastTimeStamp = prefs.getLong(StringResolver.resolve(""), 0);
        Date currentDate = new Date();
        if (0 == lastTimeStamp) {
            // Saved date (None)
            return true;
        }
        // GAP
        if ((currentDate.getTime() - lastTimeStamp) < (7 * 24 * 60 * 60 * 1000)) {
            return true;
        }
        return false;
    }

}
