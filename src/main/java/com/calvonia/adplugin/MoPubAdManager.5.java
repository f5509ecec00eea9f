package com.calvonia.adplugin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import com.solbevio.puzzlegame.dnmquest.StringResolver;
import com.mopub.common.MoPubReward;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;
import com.mopub.network.AdLoader;
import com.mopub.network.ImpressionData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MoPubAdManager {

    private Activity activity = null;
    private boolean initialized;
    private boolean adsEnabled;

    // Ad unit management
    private String[] adUnitIds;
    private String[] adKeys2;
    private String adKey;
    private Map<String, String> keyToAdUnitId;
    private View adView;

    private ArrayList<MoPubView> bannerViews;
    private Map<ArrayList<String>, Integer> bannerGroupStates;

    // Ad groups
    private ArrayList<ArrayList<String>> adUnitGroups;
    private ArrayList<ArrayList<String>> adGroups;
    int currentIndex;
    int failCount2;
    private int adIndex;

    // Reward tracking
    private boolean rewardGranted;

    private long lastFetchSuccess;
    private int failureCount;
    int failureCount2;
    int rotationIndex;

    // Persistence keys
    final String keyB;
    final String groupIndexKey;
    final String groupIndexKey2;
    final String configKey;

    final String logTag;

    PersonalInfoManager personalInfoManager;

    private int showCount;
    private Map<ArrayList<String>, Integer> groupAttempts;
    private Map<ArrayList<String>, Long> groupLoadTime;

    // Time tracking
    private long lastRequestTime;
    private long lastRequestTime2;
    private long lastBannerLoadTime;
    private long lastShowTime;
    long checkIntervalMs;

    private long lastImpressionTime;
    private Map<String, Integer> intCounts;
    private String amazonSlotId;
    private boolean adsDisabled;

    /**
     * Shows the next rewarded video in the ad group rotation.
     */
    public void showNextGroupAd() {
        if (adUnitGroups == null) return;

        int totalGroups = adUnitGroups.size();
        int nextIndex = failCount2;

        if (totalGroups <= 0 || nextIndex >= totalGroups) {
            return;
        }

        do {
            ArrayList<String> group = adUnitGroups.get(nextIndex);
            nextIndex++;
            if (nextIndex >= totalGroups) {
                nextIndex = 0;
            }

            for (String adUnit : group) {
                if (isRewardReady(adUnit)) {
                    failCount2 = nextIndex;
                    saveIntPref(configKey, failCount2);
                    Log.d(logTag, StringResolver.resolve("") + adUnit);
                    showRewardedVideo(adUnit);
                    return;
                }
            }
        } while (nextIndex != failCount2);

        Log.e(logTag, StringResolver.resolve(""));
    }

    /**
     * Shows a rewarded video, picked by revenue data or round-robin.
     */
    public void showBestRewardedVideo() {
        // Revenue-based selection when PPS or RVHP is enabled
        if (AdPlugIn.getIsUsePPS() || AdPlugIn.getIsUseRVHP()) {
            if (adKeys2 == null || adUnitIds == null || adKeys2.length != adUnitIds.length) {
                return;
            }
            int bestIndex = -1;
            Double highestRPM = 0.0;
            for (int i = 0; i < adUnitIds.length; i++) {
                if (!isRewardReady(adKeys2[i])) continue;
                if (-1 == bestIndex) {
                    bestIndex = i;
                }
                String adUnitId = adUnitIds[i];
                HashMap impressionDataMap = AdLoader.getMapAdPrice();
                if (impressionDataMap != null) {
                    ImpressionData impressionData = (ImpressionData) impressionDataMap.get(adUnitId);
                    if (impressionData != null && highestRPM < impressionData.getPublisherRevenue()) {
                        highestRPM = impressionData.getPublisherRevenue();
                        bestIndex = i;
                    }
                }
            }
            if (-1 == bestIndex) {
                Log.d(logTag, StringResolver.resolve(""));
            } else {
                String bestKey = adKeys2[bestIndex];
                Log.d(logTag, StringResolver.resolve("") + bestKey);
                showRewardedVideo(bestKey);
            }
        } else {
            // Simple round-robin
            if (adKeys2 == null) return;
            int totalAds = adKeys2.length;
            int nextIndex = currentIndex;
            if (totalAds <= 0 || nextIndex >= totalAds) return;
            do {
                String adKey = adKeys2[nextIndex];
                nextIndex++;
                if (nextIndex >= totalAds) {
                    nextIndex = 0;
                }
                if (isRewardReady(adKey)) {
                    currentIndex = nextIndex;
                    saveIntPref(keyB, currentIndex);
                    Log.d(logTag, StringResolver.resolve("") + adKey);
                    showRewardedVideo(adKey);
                    return;
                }
            } while (nextIndex != currentIndex);
            Log.e(logTag, StringResolver.resolve(""));
        }
    }

    public Boolean isAdsDisabled() {
        return false;
    }

    /**
     * Sets up ad unit IDs from an array of strings.
     */
    public void setAdUnitIds(String[] adUnits) {
        int total = adUnits.length;
        if (total > 0) {
            adKeys2 = new String[total];
            for (int i = 0; i < total; ++i) {
                String key = StringResolver.resolve("") + i;
                adKeys2[i] = key;
            }
            adUnitIds = adUnits;
            initRewardedVideos(adKeys2, adUnits);
        }
    }

    /**
     * Initializes the rewarded video system with grouped ad units.
     */
    public void initRewardedVideos2(String[] groupedAdUnits) {
        if (keyToAdUnitId != null) {
            keyToAdUnitId.clear();
            intCounts.clear();
            groupAttempts.clear();
            groupLoadTime.clear();
            bannerGroupStates.clear();
            adGroups.clear();
        }
        rewardGranted = false;
        keyToAdUnitId = new HashMap<String, String>();
        intCounts = new HashMap<String, Integer>();
        groupAttempts = new HashMap<ArrayList<String>, Integer>();
        groupLoadTime = new HashMap<ArrayList<String>, Long>();
        bannerGroupStates = new HashMap<ArrayList<String>, Integer>();

        if (groupedAdUnits.length > 0) {
            String moPubId = groupedAdUnits[0].split(StringResolver.resolve(""))[0];
            initMoPub(moPubId);
        }

        for (int groupIdx = 0; groupIdx < groupedAdUnits.length; ++groupIdx) {
            String[] unitsInGroup = groupedAdUnits[groupIdx].split(StringResolver.resolve(""));
            int unitCount = unitsInGroup.length;

            ArrayList<String> adUnitGroup = new ArrayList<>();
            ArrayList<String> keyGroup = new ArrayList<>();

            for (int unitIdx = 0; unitIdx < unitCount; ++unitIdx) {
                String key = StringResolver.resolve("") + groupIdx + StringResolver.resolve("") + unitIdx;
                keyToAdUnitId.put(key, unitsInGroup[unitIdx]);
                adUnitGroup.add(unitsInGroup[unitIdx]);
                keyGroup.add(key);
            }

            groupAttempts.put(adUnitGroup, 0);
            groupLoadTime.put(adUnitGroup, 0L);
            bannerGroupStates.put(adUnitGroup, 0);

            adGroups.add(adUnitGroup);
            adUnitGroups.add(keyGroup);
        }

        // Set up the rewarded video listener
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(String adUnit) {
                Log.d(StringResolver.resolve(""), StringResolver.resolve("") + adUnit);
                setPlacementGroupCount(adUnit, 0);
                updateBannerState(adUnit, 0);
                refreshRewardedStates();
            }

            @Override
            public void onRewardedVideoLoadFailure(String adUnit, MoPubErrorCode errorCode) {
                Log.e(StringResolver.resolve(""), StringResolver.resolve("") + adUnit + StringResolver.resolve("") + errorCode);
                if (isLastInGroup(adUnit)) {
                    addGroupCount(adUnit, 1);
                }
            }

            @Override
            public void onRewardedVideoStarted(String videoPlacement) {
                Log.d(StringResolver.resolve(""), StringResolver.resolve("") + videoPlacement);
                checkIntervalMs = 30000L;
                hideLoadingView();

                if (AdPlugIn.getIsUseGA()) {
                    AdPlugIn.setIsGASNoEnd(true);
                }

                notifyAdShown();
                notifyAudioStart();
            }

            @Override
            public void onRewardedVideoPlaybackError(String adUnit, MoPubErrorCode error) {
                Log.e(StringResolver.resolve(""), StringResolver.resolve("") + adUnit + StringResolver.resolve("") + error);

                hideLoadingView();
                if (AdPlugIn.getIsUseGA()) {
                    AdPlugIn.setIsGASNoEnd(false);
                }

                notifyRewardNotFinished(adUnit);
                notifyAudioFinish();
                notifyAdHidden();
            }

            @Override
            public void onRewardedVideoClicked(String adUnit) {
                Log.d(StringResolver.resolve(""), StringResolver.resolve("") + adUnit);

                incrementTotalCount();
                getDailyCount3();
                incrementDailyCount22();
                getDailyCount();
            }

            @Override
            public void onRewardedVideoClosed(String adUnit) {
                finishAdCycle(adUnit);
            }

            @Override
            public void onRewardedVideoCompleted(Set<String> rewardedVideoNetworks, MoPubReward reward) {
                Log.d(StringResolver.resolve(""),
                        StringResolver.resolve("") + reward.isSuccessful()
                        + StringResolver.resolve("") + reward.getLabel()
                        + StringResolver.resolve("") + reward.getAmount()
                );
                rewardGranted = true;
            }
        });

        // Background thread to periodically load ads
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (true) {
                    try {
                        if (AdPlugIn.isNetworkConnected() != 0 && adsEnabled) {
                            int groupCount = adGroups.size();
                            for (int i = 0; i < groupCount; i++) {
                                final ArrayList<String> group = adGroups.get(i);
                                if (canFetchGroup(group)) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            int state = bannerGroupStates.get(group);
                                            if (state == 0) {
                                                groupLoadTime.put(group, System.currentTimeMillis());
                                            }
                                            if (state >= group.size()) {
                                                return;
                                            }
                                            MoPubRewardedVideos.loadRewardedVideo(group.get(state));
                                            state++;
                                            if (state >= group.size()) {
                                                bannerGroupStates.put(group, 0);
                                            } else {
                                                bannerGroupStates.put(group, state);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                        if (0L < lastImpressionTime && System.currentTimeMillis() - lastImpressionTime > checkIntervalMs) {
                            hideLoadingView();
                        }
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Starts event timer tracking.
     */
    public void startEventTimer() {
        new Thread() {
            @Override
            public void run() {
                int tickCount = 0;
                Boolean done = false;
                while (!done) {
                    try {
                        Thread.sleep(30000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ++tickCount;
                    int dailyCount5 = incrementDailyCount5();
                    int counter2 = incrementCounter2();

                    if (5 == dailyCount5) {
                        String eventName = StringResolver.resolve("");
                        if (AdPlugIn.getIsUseTG() && isTGAReady() && isWithinOneWeek()) {
                            String fullEvent = StringResolver.resolve("") + eventName;
                            AdPlugIn.TGAAdEvent(fullEvent);
                        }
                        if (AdPlugIn.getIsUseFiA() && isSupported()) {
                            String fullEvent = StringResolver.resolve("") + eventName;
                            AdPlugIn.firebaseEvent(fullEvent);
                        }
                    } else if (7 == dailyCount5) {
                        String eventName = StringResolver.resolve("");
                        if (AdPlugIn.getIsUseTG() && isTGAReady() && isWithinOneWeek()) {
                            String fullEvent = StringResolver.resolve("") + eventName;
                            AdPlugIn.TGAAdEvent(fullEvent);
                        }
                        if (AdPlugIn.getIsUseFiA() && isSupported()) {
                            String fullEvent = StringResolver.resolve("") + eventName;
                            AdPlugIn.firebaseEvent(fullEvent);
                        }
                    }

                    if (120 == counter2) {
                        String eventName = StringResolver.resolve("");
                        if (AdPlugIn.getIsUseTG() && isTGAReady()) {
                            String fullEvent = StringResolver.resolve("") + eventName;
                            AdPlugIn.TGAAdEvent(fullEvent);
                        }
                        if (AdPlugIn.getIsUseFiA() && isSupported()) {
                            String fullEvent = StringResolver.resolve("") + eventName;
                            AdPlugIn.firebaseEvent(fullEvent);
                        }
                    } else if (480 == counter2) {
                        String eventName = StringResolver.resolve("");
                        if (AdPlugIn.getIsUseTG() && isTGAReady()) {
                            String fullEvent = StringResolver.resolve("") + eventName;
                            AdPlugIn.TGAAdEvent(fullEvent);
                        }
                        if (AdPlugIn.getIsUseFiA() && isSupported()) {
                            String fullEvent = StringResolver.resolve("") + eventName;
                            AdPlugIn.firebaseEvent(fullEvent);
                        }
                    } else if (2400 == counter2) {
                        String eventName = StringResolver.resolve("");
                        if (AdPlugIn.getIsUseTG() && isTGAReady()) {
                            String fullEvent = StringResolver.resolve("") + eventName;
                            AdPlugIn.TGAAdEvent(fullEvent);
                        }
                        if (AdPlugIn.getIsUseFiA() && isSupported()) {
                            String fullEvent = StringResolver.resolve("") + eventName;
                            AdPlugIn.firebaseEvent(fullEvent);
                        }
                    }

                    // Milestones counted in 30-second ticks; the last one stops the thread
                    if (tickCount == 10) {
                        String eventName = StringResolver.resolve("");
                        if (AdPlugIn.getIsUseTG() && isTGAReady() && isWithinOneWeek()) {
                            String fullEvent = StringResolver.resolve("") + eventName;
                            AdPlugIn.TGAAdEvent(fullEvent);
                        }
                        if (AdPlugIn.getIsUseFiA() && isSupported()) {
                            String fullEvent = StringResolver.resolve("") + eventName;
                            AdPlugIn.firebaseEvent(fullEvent);
                        }
                    } else if (tickCount == 20) {
                        String eventName = StringResolver.resolve("");
                        if (AdPlugIn.getIsUseTG() && isTGAReady() && isWithinOneWeek()) {
                            String fullEvent = StringResolver.resolve("") + eventName;
                            AdPlugIn.TGAAdEvent(fullEvent);
                        }
                        if (AdPlugIn.getIsUseFiA() && isSupported()) {
                            String fullEvent = StringResolver.resolve("") + eventName;
                            AdPlugIn.firebaseEvent(fullEvent);
                        }
                    } else if (tickCount == 30) {
                        String eventName = StringResolver.resolve("");
                        if (AdPlugIn.getIsUseTG() && isTGAReady() && isWithinOneWeek()) {
                            String fullEvent = StringResolver.resolve("") + eventName;
                            AdPlugIn.TGAAdEvent(fullEvent);
                        }
                        if (AdPlugIn.getIsUseFiA() && isSupported()) {
                            String fullEvent = StringResolver.resolve("") + eventName;
                            AdPlugIn.firebaseEvent(fullEvent);
                        }
                    } else if (tickCount == 40) {
                        String eventName = StringResolver.resolve("");
                        if (AdPlugIn.getIsUseTG() && isTGAReady() && isWithinOneWeek()) {
                            String fullEvent = StringResolver.resolve("") + eventName;
                            AdPlugIn.TGAAdEvent(fullEvent);
                        }
                        if (AdPlugIn.getIsUseFiA() && isSupported()) {
                            String fullEvent = StringResolver.resolve("") + eventName;
                            AdPlugIn.firebaseEvent(fullEvent);
                        }
                    } else if (tickCount == 60) {
                        String eventName = StringResolver.resolve("");
                        if (AdPlugIn.getIsUseTG() && isTGAReady() && isWithinOneWeek()) {
                            String fullEvent = StringResolver.resolve("") + eventName;
                            AdPlugIn.TGAAdEvent(fullEvent);
                        }
                        if (AdPlugIn.getIsUseFiA() && isSupported()) {
                            String fullEvent = StringResolver.resolve("") + eventName;
                            AdPlugIn.firebaseEvent(fullEvent);
                        }
                        done = true;
                    }
                }
            }
        }.start();
    }

    /**
     * Reports an event, plus milestone events on the 3rd and 5th count.
     */
    public void reportSessionEvents2() {
        String eventName = StringResolver.resolve("");
        if (AdPlugIn.getIsUseTG() && isTGAReady() && isWithinOneWeek()) {
            String fullEvent = StringResolver.resolve("") + eventName;
            AdPlugIn.TGAAdEvent(fullEvent);
        }
        if (AdPlugIn.getIsUseFiA() && isSupported()) {
            String fullEvent = StringResolver.resolve("") + eventName;
            AdPlugIn.firebaseEvent(fullEvent);
        }

        int dailyCount4 = incrementDailyCount4();
        if (3 == dailyCount4) {
            String day3Event = StringResolver.resolve("");
            if (AdPlugIn.getIsUseTG() && isTGAReady() && isWithinOneWeek()) {
                String fullEvent = StringResolver.resolve("") + day3Event;
                AdPlugIn.TGAAdEvent(fullEvent);
            }
            if (AdPlugIn.getIsUseFiA() && isSupported()) {
                String fullEvent = StringResolver.resolve("") + day3Event;
                AdPlugIn.firebaseEvent(fullEvent);
            }
        } else if (5 == dailyCount4) {
            String day5Event = StringResolver.resolve("");
            if (AdPlugIn.getIsUseTG() && isTGAReady() && isWithinOneWeek()) {
                String fullEvent = StringResolver.resolve("") + day5Event;
                AdPlugIn.TGAAdEvent(fullEvent);
            }
            if (AdPlugIn.getIsUseFiA() && isSupported()) {
                String fullEvent = StringResolver.resolve("") + day5Event;
                AdPlugIn.firebaseEvent(fullEvent);
            }
        }
    }

    /**
     * Counts a call in the preferences and reports milestone events.
     */
    public void recordSessionStart() {
        failureCount++;
        SharedPreferences prefs = activity.getSharedPreferences(StringResolver.resolve(""), 0);
        String key = StringResolver.resolve("");
        int launchCount = prefs.getInt(key, 0) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, launchCount);
        editor.apply();

        if (2 == failureCount) {
            failureCount = 0;
            if (AdPlugIn.getIsUseF()) {
                String eventName = StringResolver.resolve("");
                AdPlugIn.facebookLogEvent(eventName);
            }
            if (AdPlugIn.getIsUseFiA()) {
                AdPlugIn.firebaseEvent(StringResolver.resolve(""));
            }
        }
        if (1 == launchCount) {
            if (AdPlugIn.getIsUseFiA()) {
                AdPlugIn.firebaseEvent(StringResolver.resolve(""));
            }
            if (AdPlugIn.getIsUseTG()) {
                AdPlugIn.TGAAdEvent(StringResolver.resolve(""));
            }
            if (AdPlugIn.getIsUseT() && isCooldownExpired()) {
                String galdelia_event = StringResolver.resolve("");
                AdPlugIn.galdeliaEvent(galdelia_event);
            }
        } else if (7 == launchCount) {
            if (AdPlugIn.getIsUseFiA()) {
                AdPlugIn.firebaseEvent(StringResolver.resolve(""));
            }
            if (AdPlugIn.getIsUseT() && isCooldownExpired()) {
                String galdelia_event = StringResolver.resolve("");
                AdPlugIn.galdeliaEvent(galdelia_event);
            }
        }
        recordStat(8);
    }

    public void markResumeTime() {
        lastFetchSuccess = System.currentTimeMillis();
    }
}
