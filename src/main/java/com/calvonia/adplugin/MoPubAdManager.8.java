package com.calvonia.adplugin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.ads.InterstitialAd;
import com.solbevio.puzzlegame.dnmquest.StringResolver;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.RequestParameters;
import com.mopub.network.AdLoader;
import com.mopub.network.ImpressionData;
import com.calvonia.adplugincore.AdCore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoPubAdManager {
    private String adUnitId;
    private Map<String, String> keyToAdUnitId;
    private Activity activity = null;
    private String adKey;
    private InterstitialAd admobInterstitialAlt;
    private boolean rewardGranted;
    int adIndex;
    private boolean initialized;
    private int adMode;
    private long lastDailyReset;
    private ArrayList<MoPubInterstitial> interstitialList;
    private ArrayList<MoPubInterstitial> interstitials;
    private MoPubInterstitial currentInterstitial;
    PersonalInfoManager personalInfoManager;
    private long interstitialRetryTime;
    private long lastRequestTime;
    private long durationMs;
    private final ArrayList<Integer> intervalList;
    int currentIndex;
    final String groupIndexKey;
    private Map<ArrayList<MoPubInterstitial>, Long> groupCounts;
    private Map<ArrayList<MoPubInterstitial>, Integer> groupCounts2;
    private Map<ArrayList<MoPubInterstitial>, Boolean> groupBlocked;
    private final ArrayList<Integer> retryIntervals;
    int index1;
    private Boolean analyticsEnabled;
    private Boolean analyticsEnabled2;
    private ArrayList<String> unitIdList;
    private long bannerIntervalMs;
    private boolean initialized2;
    final String groupIndexKey2;
    private ArrayList<ArrayList<String>> placementGroups;
    private ArrayList<ArrayList<String>> unitGroups;
    private String[] adKeys;
    private String[] adUnitIds2;
    private Map<ArrayList<String>, Integer> groupAttempts;
    private Map<MoPubInterstitial, Long> loadTimes;
    private Map<MoPubInterstitial, Integer> failCountByInterstitial;
    private View adView;
    private MoPubNative nativeAd;
    private RequestParameters requestParameters;
    private int failureCount;
    private Boolean admobReady;
    private RelativeLayout adContainer;
    private ArrayList<MoPubView> bannerViews;
    private ArrayList<String> loadedRewardedVideos;
    private long lastBannerLoadTime;
    private long lastFetchSuccess;
    private TextView debugLabel;
    private Map<String, Integer> intCounts;
    private String amazonSlotId;

    final String logTag;

    public void preloadAll() {
        startPreload((int) durationMs / 1000);
    }

    public Boolean isFacebookEnabled() {
        return true;
    }

    public void setScene(String scene) {
        this.adKey = scene;
    }

    public void recordStageTime(int dayIndex) {
        try {
            if (this.activity == null) return;
            if (this.adMode == 0) return;
            if (dayIndex <= 0) return;
            StringResolver.resolve("");
            StringResolver.resolve("");
            StringResolver.resolve("");
            final int DESP = 20;
            int block = dayIndex / DESP;
            final String keyDStart = block * DESP + 1 + StringResolver.resolve("") + (block + 1) * DESP;
            final String currentKey = this.adMode * DESP + 1 + StringResolver.resolve("") + (this.adMode + 1) * DESP;
            // only record levels inside the active 20-level range
            if (currentKey.contentEquals(keyDStart) == false) return;
            SharedPreferences sharedPref = this.activity.getSharedPreferences(StringResolver.resolve(""), 0);
            SharedPreferences.Editor editor = sharedPref.edit();
            final String unitIndexKeyStart = sharedPref.getString(StringResolver.resolve(""), "");
            String joined = sharedPref.getString(StringResolver.resolve(""), "");
            if (unitIndexKeyStart.contentEquals(keyDStart) == false) {
                editor.putString(StringResolver.resolve(""), keyDStart);
                joined = "";
            }
            List<String> times = new ArrayList<>();
            if (joined.isEmpty() == false) times = new ArrayList<>(Arrays.asList(joined.split(StringResolver.resolve(""))));
            long diff = (System.currentTimeMillis() / 1000) - this.lastDailyReset;
            if (times.size() >= dayIndex) {
                times.set(dayIndex - 1, diff + "");
            } else {
                // fill the skipped levels
                for (int i = 0, less = dayIndex - times.size() - 1; i < less; i++) {
                    times.add(StringResolver.resolve(""));
                }

                times.add(diff + "");
            }
            joined = TextUtils.join(StringResolver.resolve(""), times);
            if (AdPlugIn.getIsUseFiA()) {
                AdPlugIn.firebaseSetUserProperty(StringResolver.resolve(""), joined);
                AdPlugIn.firebaseSetUserProperty(StringResolver.resolve(""), keyDStart);
            }
            if (AdPlugIn.getIsUseTG()) {
                JSONObject json = new JSONObject();
                json.put(StringResolver.resolve(""), joined);
                json.put(StringResolver.resolve(""), keyDStart);
                AdPlugIn.setTGARoiAdUserProperties(json);
            }
            editor.putString(StringResolver.resolve(""), joined);
            editor.apply();
        } catch (Exception e) {
            return;
        }
    }

    private void saveIntPref(String key, int value) {
        SharedPreferences sharedPref = this.activity.getSharedPreferences(StringResolver.resolve(""), 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void showGoogleInterstitial() {
        if (admobInterstitialAlt != null) {
            initialized = false;
            admobInterstitialAlt.e();
        }
    }

    public Boolean isTGAReady() {
        return true;
    }

    public String pickInterstitialUnit(int timeoutMs) {
        if (AdPlugIn.getIsUsePPS() == false) {

            String selectedAdId = "";
            if (adUnitIds2 == null) return selectedAdId;
            int len = adUnitIds2.length;
            int start = this.index1;
            if (len > 0 && start < len) {
                // round-robin over all but the last unit, which is the fallback
                int i = start;
                do {
                    String adUnitId = adUnitIds2[i];
                    i++;
                    if (i >= len - 1) i = 0;
                    if (checkReady(adUnitId, timeoutMs)) {
                        this.index1 = i;
                        saveIntPref(this.groupIndexKey, this.index1);
                        Log.d(logTag, StringResolver.resolve("") + adUnitId);
                        showByKeyWithin(adUnitId, timeoutMs);
                        return adUnitId;
                    }
                } while (i != start);
                String lastAdId = adUnitIds2[len - 1];
                if (checkReady(lastAdId, timeoutMs)) {
                    Log.d(logTag, StringResolver.resolve("") + lastAdId);
                    showByKeyWithin(lastAdId, timeoutMs);
                    return lastAdId;
                }
                Log.e(logTag, StringResolver.resolve(""));
            }
            return selectedAdId;
        } else {
            Double maxRevenue = 0.0;
            ImpressionData candidate = null;
            int selectedIndex = -1;
            if (adUnitIds2 == null || adKeys == null || adUnitIds2.length != adKeys.length) {
                return "";
            }
            String selectedAdId = "";
            int len = adKeys.length;
            for (int i = 0; i < len; i++) {
                String adUnitId = adUnitIds2[i];
                if (checkReady(adUnitId, timeoutMs)) {
                    // default: first ready unit
                    if (-1 == selectedIndex) selectedIndex = i;

                    final String cacheKey = adKeys[i];
                    HashMap<String, ImpressionData> mapAdPrice = AdLoader.getMapAdPrice();
                    if (mapAdPrice == null) continue;
                    ImpressionData item = mapAdPrice.get(cacheKey);
                    if (item == null) continue;
                    if (!(maxRevenue < item.getPublisherRevenue())) continue;
                    candidate = item;
                    maxRevenue = candidate.getPublisherRevenue();

                    selectedIndex = i;
                }
            }
            if (-1 == selectedIndex) {

                Log.d(logTag, StringResolver.resolve(""));
                return selectedAdId;
            } else {
                selectedAdId = adUnitIds2[selectedIndex];
                Log.d(logTag, StringResolver.resolve("") + selectedAdId);
                showByKeyWithin(selectedAdId, timeoutMs);
            }
            return selectedAdId;
        }
    }

    public void hideAdView() {
        if (adView != null)
            adView.setVisibility(View.GONE);
    }

    public Boolean hasReadyUnit(int max) {
        if (adUnitIds2 == null) return false;
        for (String adUnitId : adUnitIds2) {
            if (checkReady(adUnitId, max)) return true;
        }
        return false;
    }

    public void setStatusText(String text) {
        adUnitId = text;
        if (debugLabel == null) return;
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (debugLabel != null) debugLabel.setText(text);
            }
        });
    }

    public int googleReadyState() {
        if (admobInterstitialAlt != null) {
            return admobInterstitialAlt.c() == true ? 1 : 0;
        }
        return 0;
    }

    public void loadInterstitials(String[] adUnitIds) {
        if (this.interstitialList != null) {
            this.interstitialList.clear();
            this.interstitials.clear();
            this.interstitialRetryTime = 0L;
            this.lastRequestTime = 0;
        }
        if (adUnitIds.length > 0) {
            // init mp
            initMoPub(adUnitIds[0]);
        }
        this.lastRequestTime = System.currentTimeMillis();
        this.interstitialList = new ArrayList<MoPubInterstitial>();
        this.interstitials = new ArrayList<MoPubInterstitial>();
        for (String id : adUnitIds) {
            MoPubInterstitial interstitial = new MoPubInterstitial(this.activity, id);
            this.interstitialList.add(interstitial);
            interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                    Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
                    interstitials.add(moPubInterstitial);
                    notifyFetchSuccess();
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
                    Log.e(StringResolver.resolve(""), StringResolver.resolve("") + moPubErrorCode);
                    interstitialRetryTime = 0;
                    notifyFetchFailed();
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    reportDailyEvents();
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    reportSessionEvents();
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    onResumed();
                }
            });
        }
    }

    private void finishAdCycle(String logKey) {
        Log.d(logTag, StringResolver.resolve("") + logKey);
        int count = incrementDailyCount2();
        if (count >= 3) {
            Boolean permitted = false;
            int c2 = getDailyCountCopy();
            if (count < 6 && c2 < 1) {
                permitted = true;
                saveDailyCount2(1);
            } else if (count >= 6 && c2 < 2) {
                permitted = true;
                saveDailyCount2(2);
            }
            if (permitted) {
                String eventName = StringResolver.resolve("");
                if (isAllowedPackage()) {
                    eventName = StringResolver.resolve("");
                }
                String fbEventName = "";
                if (count >= 6) {
                    eventName = StringResolver.resolve("");
                    fbEventName = StringResolver.resolve("");
                    if (isAllowedPackage()) {
                        eventName = StringResolver.resolve("");
                    }
                }
                if (count >= 11) {
                    eventName = StringResolver.resolve("");
                    if (isAllowedPackage()) {
                        eventName = StringResolver.resolve("");
                    }
                }
                if (AdPlugIn.getIsUseFiA()) {
                    if (isSupported()) {
                        AdPlugIn.firebaseEvent(StringResolver.resolve("") + eventName);
                    }
                }
                if (AdPlugIn.getIsUseTG()) {
                    if (isTGAReady() && isWithinFourDays())
                        AdPlugIn.TGAAdEvent(StringResolver.resolve("") + eventName);
                }
                if (AdPlugIn.getIsUseF()) {
                    if (isFacebookEnabled()) {
                        if (fbEventName.isEmpty() == false) {
                            AdPlugIn.facebookLogEvent(fbEventName);
                        } else
                            AdPlugIn.facebookLogEvent(eventName);
                    }
                }
            }
        }
        getDailyCount3();
        getDailyCount2();

        AdPlugIn.addRVCompleteAutoSend();
        count = incrementClickCount();
        if (AdPlugIn.getIsUseFiA()) {
            AdPlugIn.firebaseSetUserProperty(StringResolver.resolve(""), String.valueOf(count));
        }
        if (AdPlugIn.getIsUseTG()) {
            JSONObject json = new JSONObject();
            try {
                json.put(StringResolver.resolve(""), count);
                AdPlugIn.setTGARoiAdUserProperties(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (AdPlugIn.getIsUseF()) {
            if (isFacebookEnabled()) {
                Bundle bundle = new Bundle();
                bundle.putInt(StringResolver.resolve(""), count);
                AdPlugIn.setFacebookUserProperties(bundle);
            }
        }
        if (this.initialized == false && this.currentInterstitial != null) {
            this.currentInterstitial.resetPlayStatus();
        }
        refreshInterstitialStatus();
        refreshRewardedStates();
        this.initialized = false;
        if (AdPlugIn.getIsUseGA()) {
            AdPlugIn.setIsGASNoEnd(false);
        }
        if (this.rewardGranted == false) notifyRewardNotFinished(logKey);
        else notifyRewardFinished(logKey);
        this.rewardGranted = false;
        notifyAudioFinish();
        this.notifyAdHidden();
    }

    private void setLoadTime(MoPubInterstitial moPubInterstitial, int value) {
        for (Map.Entry<ArrayList<MoPubInterstitial>, Long> entry : this.groupCounts.entrySet()) {
            if (entry.getKey().contains(moPubInterstitial)) {
                entry.setValue(Long.valueOf(value));
                break;
            }
        }
    }

    private void addGroupCount(MoPubInterstitial moPubInterstitial, int value) {
        for (Map.Entry<ArrayList<MoPubInterstitial>, Integer> entry : this.groupCounts2.entrySet()) {
            if (entry.getKey().contains(moPubInterstitial)) {
                entry.setValue(Integer.valueOf(entry.getValue().intValue() + value));
                break;
            }
        }
    }

    private void setGroupCount(MoPubInterstitial moPubInterstitial, int value) {
        for (Map.Entry<ArrayList<MoPubInterstitial>, Integer> entry : this.groupCounts2.entrySet()) {
            if (entry.getKey().contains(moPubInterstitial)) {
                entry.setValue(value);
                break;
            }
        }
    }

    private void setPlacementGroupCount(String str, int value) {
        for (Map.Entry<ArrayList<String>, Integer> entry : this.groupAttempts.entrySet()) {
            if (entry.getKey().contains(str)) {
                entry.setValue(value);
                break;
            }
        }
    }

    private Boolean isIntervalElapsed(MoPubInterstitial moPubInterstitial) {
        if (moPubInterstitial.isCanFetch()) {
            long currentTime = System.currentTimeMillis();

            if (loadTimes.containsKey(moPubInterstitial)
                    && failCountByInterstitial.containsKey(moPubInterstitial)) {
                Integer retryCount = failCountByInterstitial.get(moPubInterstitial);
                if (retryCount >= retryIntervals.size()) {
                    retryCount = Math.max(0, retryIntervals.size() - 1);
                }
                // wait time in ms for this retry count
                Integer sleepMs = retryIntervals.get(retryCount);
                long elapsedMs = currentTime - loadTimes.get(moPubInterstitial);
                if (elapsedMs >= Long.valueOf(sleepMs)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isLastInGroup(MoPubInterstitial element) {
        for (Map.Entry<ArrayList<MoPubInterstitial>, Integer> entry : this.groupCounts2.entrySet()) {
            ArrayList<MoPubInterstitial> list = entry.getKey();
            if (list.contains(element)) {
                final int offset = list.indexOf(element);
                if (offset == list.size() - 1) return true;
            }
        }
        return false;
    }

    public void showRewardedVideo(String adKey) {
        if (isRewardReady(adKey) == false) {
            Log.e(logTag, StringResolver.resolve(""));
            return;
        }
        Log.d(logTag, StringResolver.resolve(""));
        AdCore.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String adUnitId = keyToAdUnitId.get(adKey);
                    if (adUnitId == null || adUnitId.isEmpty()) {
                        Log.e(StringResolver.resolve(""), StringResolver.resolve("") + adKey);
                        return;
                    }
                    initialized = true;
                    showLoadingView();
                    MoPubRewardedVideos.showRewardedVideo(adUnitId);
                    if (intCounts != null) {
                        intCounts.put(adKey, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public String pickRewardedPlacement(int timeoutMs) {
        String selectedPlacement = "";
        if (placementGroups == null) return selectedPlacement;
        int len = placementGroups.size();
        int start = adIndex;
        if (len > 0 && start < len) {
            do {
                ArrayList<String> group = placementGroups.get(start);
                start++;
                if (start >= len) start = 0;
                for (String placement : group) {
                    if (checkReady(placement, timeoutMs)) {
                        adIndex = start;
                        saveIntPref(groupIndexKey2, adIndex);

                        Log.d(logTag, StringResolver.resolve("") + placement);
                        showByKeyWithin(placement, timeoutMs);

                        return placement;
                    }
                }
            } while (start != adIndex);

            Log.e(logTag, StringResolver.resolve(""));
        }
        return selectedPlacement;
    }

    public void showAdView() {
        if (getVideoReady()) {
            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
                this.admobReady = true;
            }
        }
    }

    private void setGroupFlag(MoPubInterstitial interstitial, boolean flag) {
        for (Map.Entry<ArrayList<MoPubInterstitial>, Boolean> entry : this.groupBlocked.entrySet()) {
            if (entry.getKey().contains(interstitial)) {
                entry.setValue(flag);
                break;
            }
        }
    }
}
