package com.calvonia.adplugin;

import android.app.Activity;
import android.util.Log;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.solbevio.puzzlegame.dnmquest.StringResolver;
import com.mopub.common.MoPubReward;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.RequestParameters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MoPubAdManager {
    private Activity activity = null;

    private Map<String,String> keyToAdUnitId;
    private Map<String,Integer> intCounts;
    private Map<String,Integer> failCountByKey;
    private Map<String,Long> lastFetchTimes;

    private boolean adsEnabled;
    private boolean rewardGranted;
    private long lastRequestTime;

    private long interstitialRetryTime;

    private long lastImpressionTime;
    long checkIntervalMs;
    private int showCount;
    private int failureCount;

    private Boolean admobReady;

    private String adKey;
    int adIndex;
    int currentIndex;

    private Map<String,MoPubInterstitial> interstitialsByKey;
    private Map<String,Integer> countByKey;
    private Map<MoPubInterstitial,Integer> failCountByInterstitial;
    private Map<MoPubInterstitial,Long> loadTimes;
    private InterstitialAd admobInterstitial;

    private long lastFetchSuccess;
    private int failureCount2;
    private long lastAdClosedTime;
    int index1;
    PersonalInfoManager personalInfoManager;

    private ArrayList<ArrayList<String>> adUnitGroups;
    private Map<ArrayList<String>, Integer> groupAttempts;
    private Map<ArrayList<String>, Long> groupLoadTime;
    private Map<ArrayList<String>, Integer> bannerGroupStates;

    private final ArrayList<Integer> delayIntervals;

    private String[] adUnitIds;
    private MoPubNative nativeAd;
    private boolean initialized2;
    private RequestParameters requestParameters;
    private ArrayList<MoPubInterstitial> interstitials;
    private String amazonSlotId;
    private Boolean videoReady;
    final String logTag;
    final String groupIndexKey2;

    public void initRewardedVideos(String[] keys, String[] unitIds) {
        if (this.keyToAdUnitId != null) {
            this.keyToAdUnitId.clear();
            this.intCounts.clear();
            this.failCountByKey.clear();
            this.lastFetchTimes.clear();
        }
        if (unitIds.length != keys.length) { return; }
        this.rewardGranted = false;
        this.keyToAdUnitId = new HashMap<>();
        this.intCounts = new HashMap<>();
        this.failCountByKey = new HashMap<>();
        this.lastFetchTimes = new HashMap<>();
        if (unitIds.length > 0) {
            String unitId = unitIds[0];
            initMoPub(unitId);
        }

        for (int i = 0; i < unitIds.length; i++) {
            this.failCountByKey.put(unitIds[i], 0);
            this.lastFetchTimes.put(unitIds[i], 0L);
            this.keyToAdUnitId.put(keys[i], unitIds[i]);
        }
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoClicked(String str) {
                Log.d(StringResolver.resolve(""), StringResolver.resolve("") + str);
                MoPubAdManager.this.incrementTotalCount();
                MoPubAdManager.this.getDailyCount3();
                MoPubAdManager.this.incrementDailyCount22();
                MoPubAdManager.this.getDailyCount();
            }

            @Override
            public void onRewardedVideoClosed(String str) {
                MoPubAdManager.this.finishAdCycle(str);
            }

            @Override
            public void onRewardedVideoCompleted(Set<String> set, MoPubReward moPubReward) {
                Log.d(StringResolver.resolve(""), new StringBuilder().append(StringResolver.resolve("")).append(moPubReward.isSuccessful()).append(StringResolver.resolve("")).append(moPubReward.getLabel()).append(StringResolver.resolve("")).append(moPubReward.getAmount()).toString());
                MoPubAdManager.this.rewardGranted = true;
            }

            @Override
            public void onRewardedVideoLoadFailure(String str, MoPubErrorCode moPubErrorCode) {
                Log.e(StringResolver.resolve(""), StringResolver.resolve("") + str + StringResolver.resolve("") + moPubErrorCode);
                if (MoPubAdManager.this.failCountByKey.containsKey(str)) {
                    MoPubAdManager.this.failCountByKey.put(str, (MoPubAdManager.this.failCountByKey.get(str)) + 1);
                }
            }

            @Override
            public void onRewardedVideoLoadSuccess(String str) {
                Log.d(StringResolver.resolve(""), StringResolver.resolve("") + str);
                MoPubAdManager.this.failCountByKey.put(str, 0);
                MoPubAdManager.this.refreshRewardedStates();
            }

            @Override
            public void onRewardedVideoPlaybackError(String str, MoPubErrorCode moPubErrorCode) {
                Log.e(StringResolver.resolve(""), StringResolver.resolve("") + str + StringResolver.resolve("") + moPubErrorCode);
                MoPubAdManager.this.hideLoadingView();
                if (AdPlugIn.getIsUseGA()) {
                    AdPlugIn.setIsGASNoEnd(false);
                }
                MoPubAdManager.this.notifyRewardNotFinished(str);
                MoPubAdManager.this.notifyAudioFinish();
                MoPubAdManager.this.notifyAdHidden();
            }

            @Override
            public void onRewardedVideoStarted(String str) {
                Log.d(StringResolver.resolve(""), StringResolver.resolve("") + str);
                MoPubAdManager.this.checkIntervalMs = 30000;
                MoPubAdManager.this.hideLoadingView();
                if (AdPlugIn.getIsUseGA()) {
                    AdPlugIn.setIsGASNoEnd(true);
                }
                MoPubAdManager.this.notifyAdShown();
                MoPubAdManager.this.notifyAudioStart();
            }
        });

        // Periodically requests every rewarded video that may be fetched again
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (true) {
                    try {
                        if (AdPlugIn.isNetworkConnected() != 0 && MoPubAdManager.this.adsEnabled) {
                            Iterator it = MoPubAdManager.this.keyToAdUnitId.entrySet().iterator();
                            MoPubAdManager.this.showCount=0;
                            while (it.hasNext()) {
                                Map.Entry entry = (Map.Entry) it.next();
                                if (MoPubAdManager.this.isRewardedFetchAllowed((String) entry.getValue()).booleanValue()) {
                                    MoPubAdManager.this.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MoPubAdManager.this.lastFetchTimes.put((String)entry.getValue(), System.currentTimeMillis()) ;
                                            MoPubRewardedVideos.loadRewardedVideo((String)entry.getValue());
                                        }
                                    });
                                    MoPubAdManager.this.showCount++;
                                }
                            }
                        }
                        if (0 < MoPubAdManager.this.lastImpressionTime && System.currentTimeMillis() - MoPubAdManager.this.lastImpressionTime > MoPubAdManager.this.checkIntervalMs) {
                            MoPubAdManager.this.hideLoadingView();
                        }
                        sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    public void initInterstitials(String[] keys, String[] unitIds) {
        if (this.interstitialsByKey != null) {
            this.interstitialsByKey.clear();
            this.countByKey.clear();
            this.failCountByInterstitial.clear();
            this.loadTimes.clear();
            this.lastRequestTime = 0;
        }
        if (unitIds.length != keys.length) {
            Log.e(this.logTag, StringResolver.resolve(""));
            return;
        }
        if (unitIds.length > 0) {
            String unitId = unitIds[0];
            initMoPub(unitId);
        }
        this.lastRequestTime = System.currentTimeMillis();
        this.interstitialsByKey = new HashMap<>();
        this.countByKey = new HashMap<>();
        this.failCountByInterstitial = new HashMap<>();
        this.loadTimes = new HashMap<>();

        for (int i = 0; i < unitIds.length; i++) {

            MoPubInterstitial interstitial = new MoPubInterstitial(this.activity, unitIds[i]);
            this.interstitialsByKey.put(keys[i], interstitial);
            this.failCountByInterstitial.put(interstitial, 0);
            this.loadTimes.put(interstitial, 0L);
            interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
                    MoPubAdManager.this.reportSessionEvents();
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
                    MoPubAdManager.this.onResumed();
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
                    Log.e(StringResolver.resolve(""), StringResolver.resolve("") + moPubErrorCode);
                    MoPubAdManager.this.interstitialRetryTime = 0;
                    if (MoPubAdManager.this.failCountByInterstitial.containsKey(moPubInterstitial)) {
                        MoPubAdManager.this.failCountByInterstitial.put(moPubInterstitial, (MoPubAdManager.this.failCountByInterstitial.get(moPubInterstitial)) + 1);
                    }
                    MoPubAdManager.this.notifyFetchFailed();
                }

                @Override
                public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                    Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
                    MoPubAdManager.this.failCountByInterstitial.put(moPubInterstitial, 0);
                    MoPubAdManager.this.reportDailyEvents();
                    MoPubAdManager.this.notifyFetchSuccess();
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
                    MoPubAdManager.this.refreshInterstitialStatus();
                }
            });
        }
        if (!(this.adKey == null || this.adKey.isEmpty())) {
            this.admobInterstitial = new InterstitialAd(this.activity);
            this.admobInterstitial.setAdUnitId(this.adKey);
            this.admobInterstitial.setAdListener(new AdListener
                    () {
                @Override
                public void onAdClosed() {
                    Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
                    MoPubAdManager.this.lastAdClosedTime = System.currentTimeMillis();
                    MoPubAdManager.this.lastRequestTime = System.currentTimeMillis();
                    MoPubAdManager.this.admobInterstitial = null;
                    MoPubAdManager.this.notifyAdHidden();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
                    MoPubAdManager.this.notifyFetchFailed();
                }

                @Override
                public void onAdLeftApplication() {
                    Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
                }

                @Override
                public void onAdLoaded() {
                    Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
                    MoPubAdManager.this.notifyFetchSuccess();
                }

                @Override
                public void onAdOpened() {
                    Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
                    MoPubAdManager.this.checkIntervalMs = 30000;
                    MoPubAdManager.this.notifyAdShown();
                }
            });
        }
        // Periodically loads the MoPub interstitials and the AdMob interstitial
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (true) {
                    try {
                        MoPubAdManager.this.failureCount2 = 0;
                        if (AdPlugIn.isNetworkConnected() != 0 && MoPubAdManager.this.adsEnabled) {
                            for (Map.Entry entry : MoPubAdManager.this.interstitialsByKey.entrySet()) {
                                if (MoPubAdManager.this.isIntervalElapsed((MoPubInterstitial) entry.getValue()).booleanValue()) {
                                    MoPubAdManager.this.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MoPubAdManager.this.loadTimes.put((MoPubInterstitial)entry.getValue(), System.currentTimeMillis());
                                            ((MoPubInterstitial) entry.getValue()).load();
                                            MoPubAdManager.this.failureCount2++;
                                        }
                                    });

                                }
                            }

                            if (MoPubAdManager.this.admobInterstitial != null) {
                                if (!MoPubAdManager.this.admobInterstitial.c() && !MoPubAdManager.this.admobInterstitial.d()) {
                                    MoPubAdManager.this.admobInterstitial.loadAd(new AdRequest.Builder().build());
                                }
                            } else if (!(MoPubAdManager.this.adKey == null || MoPubAdManager.this.adKey.isEmpty())) {
                                MoPubAdManager.this.admobInterstitial = new InterstitialAd(MoPubAdManager.this.activity);
                                MoPubAdManager.this.admobInterstitial.setAdUnitId(MoPubAdManager.this.adKey);
                                MoPubAdManager.this.admobInterstitial.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
                                        MoPubAdManager.this.lastAdClosedTime = System.currentTimeMillis();
                                        MoPubAdManager.this.lastRequestTime = System.currentTimeMillis();
                                        MoPubAdManager.this.admobInterstitial = null;
                                        MoPubAdManager.this.notifyAdHidden();
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int i) {
                                        Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
                                        MoPubAdManager.this.notifyFetchFailed();
                                    }

                                    @Override
                                    public void onAdLeftApplication() {
                                        Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                        Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
                                        MoPubAdManager.this.notifyFetchSuccess();
                                    }

                                    @Override
                                    public void onAdOpened() {
                                        Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
                                        MoPubAdManager.this.checkIntervalMs = 30000;
                                        MoPubAdManager.this.notifyAdShown();
                                    }
                                });
                                MoPubAdManager.this.admobInterstitial.loadAd(new AdRequest.Builder().build());
                            }
                        }
                        if (0 < MoPubAdManager.this.lastImpressionTime && System.currentTimeMillis() - MoPubAdManager.this.lastImpressionTime > MoPubAdManager.this.checkIntervalMs) {
                            MoPubAdManager.this.hideLoadingView();
                        }
                        sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
        // Hides the loading view shortly after the AdMob interstitial was closed
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (true) {
                    try {
                        if (0 < MoPubAdManager.this.lastAdClosedTime && System.currentTimeMillis() - MoPubAdManager.this.lastAdClosedTime > 500) {
                            MoPubAdManager.this.lastAdClosedTime = 0;
                            MoPubAdManager.this.hideLoadingView();
                        }
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    public Boolean isRewardReady(final String key) {
        if (this.keyToAdUnitId == null || this.intCounts == null) {
            return false;
        }
        Boolean isReady = false;
        if (this.intCounts.containsKey(key)) {
            if (this.intCounts.get(key) != 0) {
                isReady = true;
            }
        }
        // Refreshes the cached state for the next call
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String unitId = (String) MoPubAdManager.this.keyToAdUnitId.get(key);
                if (unitId != null && !unitId.isEmpty()) {
                    if (MoPubRewardedVideos.hasRewardedVideo(unitId)) {
                        MoPubAdManager.this.intCounts.put(key, 1);
                    } else {
                        MoPubAdManager.this.intCounts.put(key, 0);
                    }
                } else {
                    Log.e(StringResolver.resolve(""), new StringBuilder().append(StringResolver.resolve("")).append(key).toString());
                }
            }
        });
        return isReady;
    }


    public Boolean getVideoReady() {
        return this.videoReady;
    }

    public void loadAds(String str, String str2) {
        initAdNetworks(str, str2, Boolean.valueOf(false));
    }

    private Set<String> getThresholdTags(long value) {
        Set<Integer> thresholds = new HashSet<Integer>() {
            {
                add(0);
                add(1);
                add(3);
                add(7);
                add(11);
                add(14);
                add(18);
                add(22);
                add(26);
                add(30);
                add(45);
                add(60);
                add(90);
                add(120);
                add(150);
                add(180);
            }
        };
        Set<String> tags = new HashSet<>();
        for (Integer threshold : thresholds) {
            if (value <= threshold.intValue()) {
                tags.add(String.valueOf(threshold));
            }
        }
        tags.add(StringResolver.resolve(""));
        return tags;
    }

    private Boolean isGroupFetchAllowed(ArrayList<String> group) {
        for (String unitId : group) {
            if (!MoPubRewardedVideoManager.isCanFetch(unitId)) {
                return false;
            }
        }
        long attempts = this.groupAttempts.get(group).intValue();
        if (attempts > 0L && attempts < group.size()) {
            return true;
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (this.groupLoadTime.containsKey(group) && this.bannerGroupStates.containsKey(group)) {
            Integer state = this.bannerGroupStates.get(group);
            // Past the last step the last delay is used
            Integer delayIndex = state.intValue() >= this.delayIntervals.size() ? Integer.valueOf(Math.max(0, this.delayIntervals.size() - 1)) : state;
            Integer delay = this.delayIntervals.get(delayIndex);
            if (currentTimeMillis - this.groupLoadTime.get(group).longValue() >= delay.intValue()) {
                return true;
            }
        }
        return false;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }
}
