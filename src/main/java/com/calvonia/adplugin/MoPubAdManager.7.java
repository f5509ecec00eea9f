package com.calvonia.adplugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.solbevio.puzzlegame.dnmquest.StringResolver;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentData;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.RequestParameters;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoPubAdManager {

    private final String logTag;

    private Activity activity = null;
    private View adView;
    private MoPubNative nativeAd;
    private RequestParameters requestParameters;
    private Boolean analyticsEnabled;
    private Boolean amazonEnabled;
    private boolean adsEnabled;
    private boolean initialized2;

    private long lastBannerLoadTime;
    private long bannerLoadTime;
    private long interstitialRetryTime;
    private long bannerIntervalMs;
    private long durationMs;
    private long firstStartMillis;
    private long lastDailyReset;
    private long lastImpressionTime;
    private long lastAdClosedTime;
    long checkIntervalMs;
    private long lastFetchSuccess;

    private long lastRequestTime;
    private Map<String, MoPubInterstitial> interstitialsByKey;
    private ArrayList<MoPubView> bannerViews;
    private ArrayList<MoPubView> bannerViews2;
    private ArrayList<MoPubInterstitial> interstitials;
    private ArrayList<ArrayList<String>> placementGroups;
    private ArrayList<String> unitIdList;
    private ArrayList<String> loadedRewardedVideos;

    private String[] adKeys;

    private ArrayList<ArrayList<String>> adUnitGroups;

    private Map<String, Integer> countByKey;

    private Map<ArrayList<String>, Integer> bannerGroupStates;

    private int adMode;
    private Boolean admobReady;
    private Boolean flagV;

    PersonalInfoManager personalInfoManager;

    private ArrayList<ArrayList<MoPubInterstitial>> interstitialGroups;

    private Map<ArrayList<MoPubInterstitial>, Long> groupCounts;

    private Map<ArrayList<MoPubInterstitial>, Long> groupLoadTimes;

    private Map<ArrayList<MoPubInterstitial>, Boolean> groupBlocked;

    private Map<ArrayList<MoPubInterstitial>, Integer> groupCounts2;

    int failCount2;
    int adIndex;
    int currentIndex;
    final String configKey;
    private int adRound;
    private int failureCount;

    public void initInterstitials(String[] params) {
        interstitialGroups.clear();
        groupCounts2.clear();
        if (interstitialsByKey != null) {
            interstitialsByKey.clear();
            countByKey.clear();
        }
        groupCounts.clear();
        groupBlocked.clear();
        this.interstitialsByKey = new HashMap<>();
        this.countByKey = new HashMap<>();
        this.lastRequestTime = System.currentTimeMillis();
        int paramCount = params.length;
        if (paramCount > 0) {
            initMoPub(params[0].split(StringResolver.resolve(""))[0]);
            for (int index = 0; index < paramCount; index++) {
                String entry = params[index];
                String[] adUnitIds = entry.split(StringResolver.resolve(""));
                int adUnitCount = adUnitIds.length;
                ArrayList<MoPubInterstitial> interstitialList = new ArrayList<>();
                ArrayList<String> adUnitKeys = new ArrayList<>();
                for (int j = 0; j < adUnitCount; j++) {
                    String adUnitId = adUnitIds[j];
                    MoPubInterstitial interstitial = new MoPubInterstitial(activity, adUnitId);
                    interstitialList.add(interstitial);
                    String key = StringResolver.resolve("") + index + StringResolver.resolve("") + j;
                    interstitialsByKey.put(key, interstitial);
                    countByKey.put(key, 0);
                    adUnitKeys.add(key);
                    interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                        @Override
                        public void onInterstitialClicked(MoPubInterstitial interstitial) {
                            reportSessionEvents();
                        }

                        @Override
                        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                            onResumed();
                        }

                        @Override
                        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode code) {
                            Log.e(StringResolver.resolve(""), StringResolver.resolve("") + code);
                            interstitialRetryTime = 0;
                            if (isLastInGroup(interstitial)) {
                                addGroupCount(interstitial, 1);
                            }
                            setGroupFlag(interstitial, false);
                            notifyFetchFailed();
                        }

                        @Override
                        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                            Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
                            setGroupCount(interstitial, 0);
                            setLoadTime(interstitial, 0);
                            setGroupFlag(interstitial, false);
                            refreshInterstitialStatus();
                            notifyFetchSuccess();
                        }

                        @Override
                        public void onInterstitialShown(MoPubInterstitial interstitial) {
                            reportDailyEvents();
                        }
                    });
                }
                placementGroups.add(adUnitKeys);
                interstitialGroups.add(interstitialList);
                groupCounts2.put(interstitialList, 0);
                groupLoadTimes.put(interstitialList, 0L);
                groupCounts.put(interstitialList, 0L);
                groupBlocked.put(interstitialList, false);
            }
        }

        // Every second, loads the next interstitial of each group that may load now.
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (true) {
                    try {
                        if (AdPlugIn.isNetworkConnected() != 0 && adsEnabled) {
                            int groupCount = interstitialGroups.size();
                            for (int i = 0; i < groupCount; i++) {
                                final ArrayList<MoPubInterstitial> group = interstitialGroups.get(i);
                                if (isLoadAllowed(group)) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            long count = groupCounts.get(group);
                                            if (0 == count) {
                                                groupLoadTimes.put(group, System.currentTimeMillis());
                                            }
                                            if (count < group.size()) {
                                                group.get((int) count).load();
                                                groupBlocked.put(group, true);
                                                long nextCount = count + 1;
                                                if (nextCount >= group.size()) {
                                                    nextCount = 0;
                                                }
                                                groupCounts.put(group, nextCount);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                        if (0 < lastImpressionTime &&
                                System.currentTimeMillis() - lastImpressionTime > checkIntervalMs) {
                            hideLoadingView();
                        }
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }.start();
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (true) {
                    try {
                        if (0 < lastAdClosedTime &&
                                System.currentTimeMillis() - lastAdClosedTime > 500) {
                            lastAdClosedTime = 0;
                            hideLoadingView();
                        }
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }.start();
    }

    public int incrementCounter() {
        SharedPreferences prefs = activity.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
        int counter = prefs.getInt(StringResolver.resolve(""), 0);
        counter = counter + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(StringResolver.resolve(""), counter);
        editor.apply();
        return counter;
    }

    public void setBannerTimeout(long timeoutSeconds) {
        bannerIntervalMs = timeoutSeconds * 1000;
    }

    public Boolean isSupported() {
        return true;
    }

    private void showConsentDialog(Boolean flag) {
        Log.d(logTag, StringResolver.resolve("") + flag);
        int value = flag ? 1 : 0;
        String currentPrivacyUrl = "";
        String vendorListUrl = "";
        PersonalInfoManager infoManager = MoPub.getPersonalInformationManager();
        if (null != infoManager) {
            ConsentData data = infoManager.getConsentData();
            if (null != data) {
                vendorListUrl = data.getCurrentVendorListLink(StringResolver.resolve(""));
                currentPrivacyUrl = data.getCurrentPrivacyPolicyLink(StringResolver.resolve(""));
            }
        }
        if (AdPlugIn.call_type == CallType.NATIVE) {
            AdPlugIn.nativeShowGDPRDialog(value, currentPrivacyUrl, vendorListUrl);
        } else if (AdPlugIn.call_type == CallType.UNITY) {
            if (null != AdPlugIn.callbackinterfaceforunity) {
                AdPlugIn.callbackinterfaceforunity.onCodeResultData(value, currentPrivacyUrl, vendorListUrl);
            } else {
                Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
            }
        } else if (AdPlugIn.call_type == CallType.JS) {
            if (null != AdPlugIn.callbackinterfaceforjs) {
                if (null != AdPlugIn.jssubscribemap) {
                    String tstr = AdPlugIn.jssubscribemap.get(StringResolver.resolve(""));
                    if (null != tstr) {
                        AdPlugIn.callbackinterfaceforjs.sendMessage(tstr, value + StringResolver.resolve("") + currentPrivacyUrl + StringResolver.resolve("") + vendorListUrl);
                    } else {
                        Log.w(StringResolver.resolve(""), StringResolver.resolve(""));
                    }
                } else {
                    Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
                }
            } else {
                Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
            }
        } else {
            Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
        }
    }

    private void saveDailyCount(int count) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(StringResolver.resolve(""));
        Date currentDate = new Date();
        SharedPreferences prefs = activity.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
        String dateKey = StringResolver.resolve("") + dateFormat.format(currentDate);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(dateKey, count);
        editor.apply();
    }

    public void initBannerIds(String[] adIds) {
        adUnitGroups.clear();
        int groupCount = adIds.length;
        if (groupCount > 0) {
            ArrayList<String> groupIds = new ArrayList<>();
            ArrayList<String> allIds = new ArrayList<>();
            for (int i = 0; i < groupCount; i++) {
                String[] parts = adIds[i].split(StringResolver.resolve(""));
                int partCount = parts.length;
                ArrayList<String> partIds = new ArrayList<>();
                for (int j = 0; j < partCount; j++) {
                    String key = StringResolver.resolve("") + i + StringResolver.resolve("") + j;
                    groupIds.add(key);
                    allIds.add(parts[j]);
                    partIds.add(key);
                }
                adUnitGroups.add(partIds);
            }
            String[] arrayKeys = groupIds.toArray(new String[groupIds.size()]);
            String[] arrayValues = allIds.toArray(new String[allIds.size()]);
            initRewardedVideos(arrayKeys, arrayValues);
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setConsentGiven(boolean consented) {
        analyticsEnabled = consented;
    }

    public void hideBannerAfter(int delaySeconds) {
        if (null != adView) {
            if (0 != bannerLoadTime && System.currentTimeMillis() - bannerLoadTime < delaySeconds * 1000) {
                hideAdView();
            } else {
                adView.setVisibility(View.GONE);
                if (admobReady) {
                    admobReady = false;
                    flagV = false;
                    amazonEnabled = true;
                }
            }
        }
    }

    public void markShownTime(int flag) {
        lastDailyReset = (System.currentTimeMillis()) / 1000;
    }

    private void recordDailyCount(int count) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(StringResolver.resolve(""));
        Date currentDate = new Date();
        SharedPreferences prefs = activity.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
        String dateKey = StringResolver.resolve("") + dateFormat.format(currentDate);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(dateKey, count);
        editor.apply();
    }

    public void setAdMode(int mode) {
        adMode = mode;
    }

    public Boolean hasReadyBanner(int timeoutSeconds) {
        if (placementGroups == null) {
            return false;
        }
        for (ArrayList<String> group : placementGroups) {
            for (String key : group) {
                if (checkReady(key, timeoutSeconds)) {
                    return true;
                }
            }
        }
        return false;
    }

    public Boolean isCooldownExpired() {
        SharedPreferences prefs = activity.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
        long lastTime = prefs.getLong(StringResolver.resolve(""), 0);
        Date currentDate = new Date();
        if (0 != lastTime) {
            long diff = currentDate.getTime() - lastTime;
            if (diff >= 1800000) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public void setInterstitialInterval(long intervalSeconds) {
        durationMs = intervalSeconds * 1000;
    }

    public Boolean hasReadyInterstitial(int timeoutSeconds) {
        if (interstitials == null) {
            return false;
        }
        Boolean hasAds = interstitials.size() > 0;
        if (hasAds) {
            if (lastRequestTime != 0) {
                if (System.currentTimeMillis() - lastRequestTime < timeoutSeconds * 1000) {
                    return false;
                }
            }
            while (interstitials.size() > 0) {
                if (interstitials.get(0).isReady()) {
                    return true;
                } else {
                    interstitialRetryTime = 0;
                    interstitials.remove(0);
                }
            }
            return false;
        }
        return false;
    }

    public void initBanners(final String[] params) {
        int position = 1;
        int mode = 1;
        createBanners(params, position, mode);
    }

    private void updateBannerState(String key, int state) {
        for (Map.Entry<ArrayList<String>, Integer> entry : bannerGroupStates.entrySet()) {
            ArrayList<String> keys = entry.getKey();
            if (keys.contains(key)) {
                entry.setValue(state);
                break;
            }
        }
    }

    public void createBanners(final String[] keys, int position, int mode) {

        if (bannerViews != null) {
            lastBannerLoadTime = 0;
            bannerViews2.clear();
            bannerViews.clear();
        }

        bannerViews = new ArrayList<MoPubView>();
        bannerViews2 = new ArrayList<MoPubView>();

        if (keys.length > 0) {
            initMoPub(keys[0]);
        }
        for (final String id : keys) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            RelativeLayout rl = new RelativeLayout(activity.getApplicationContext());
            final MoPubView adViewInstance = new MoPubView(activity);
            int bannerHeight = DisplayUtil.dpToPx(activity, 50.0F);
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight);
            if (position == 0) {
                adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            } else {
                adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            }
            adParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            rl.addView(adViewInstance, adParams);
            activity.addContentView(rl, layoutParams);
            adViewInstance.bringToFront();
            adViewInstance.setFocusable(true);
            adViewInstance.setClickable(true);
            if (mode != 0) {
                adViewInstance.setVisibility(View.VISIBLE);
            } else {
                adViewInstance.setVisibility(View.GONE);
            }
            adViewInstance.setAdUnitId(id);
            bannerViews.add(adViewInstance);
            adViewInstance.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerClicked(MoPubView banner) {
                    Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
                    int count = incrementDayCount();
                    if (AdPlugIn.getIsUseFiA()) {
                        AdPlugIn.firebaseSetUserProperty(StringResolver.resolve(""), String.valueOf(count));
                    }
                    if (AdPlugIn.getIsUseTG()) {
                        JSONObject properties = new JSONObject();
                        try {
                            properties.put(StringResolver.resolve(""), count);
                            AdPlugIn.setTGARoiAdUserProperties(properties);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (AdPlugIn.getIsUseF() && isFacebookEnabled()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(StringResolver.resolve(""), count);
                        AdPlugIn.setFacebookUserProperties(bundle);
                    }
                    notifyBannerClicked();
                }

                @Override
                public void onBannerCollapsed(MoPubView banner) {
                    Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
                }

                @Override
                public void onBannerExpanded(MoPubView banner) {
                    Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
                }

                @Override
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                    Log.e(StringResolver.resolve(""), StringResolver.resolve("") + errorCode);
                    lastBannerLoadTime = 0;
                    if (adRound != 0) {
                        setBannerKeywords("");
                        loadAmazonBanner();
                        adRound = 0;
                    }
                    notifyBannerFailed();
                }

                @Override
                public void onBannerLoaded(MoPubView banner) {
                    Log.d(StringResolver.resolve(""), StringResolver.resolve("") + banner.getAdWidth() + StringResolver.resolve("") + banner.getAdHeight());
                    boolean exists = false;
                    for (MoPubView view : bannerViews2) {
                        if (view == banner || view.getAdUnitId() == banner.getAdUnitId()) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        bannerViews2.add(banner);
                    }
                    int count = incrementSessionCount();
                    if (AdPlugIn.getIsUseFiA()) {
                        AdPlugIn.firebaseSetUserProperty(StringResolver.resolve(""), String.valueOf(count));
                    }
                    if (AdPlugIn.getIsUseTG()) {
                        JSONObject properties = new JSONObject();
                        try {
                            properties.put(StringResolver.resolve(""), count);
                            AdPlugIn.setTGARoiAdUserProperties(properties);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (AdPlugIn.getIsUseF() && isFacebookEnabled()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(StringResolver.resolve(""), count);
                        AdPlugIn.setFacebookUserProperties(bundle);
                    }
                    if (adRound != 0) {
                        setBannerKeywords("");
                        loadAmazonBanner();
                        adRound = 0;
                    }
                    notifyBannerShown();
                }
            });
        }
        // Waits until the network is up and ads are enabled, then loads the banners once.
        new Thread(){
            @Override
            public void run() {
                super.run();
                while (true) {
                    try {
                        if (AdPlugIn.isNetworkConnected() != 0 && adsEnabled) {
                            break;
                        }
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                loadBannerAds();
            }
        }.start();
    }
}
