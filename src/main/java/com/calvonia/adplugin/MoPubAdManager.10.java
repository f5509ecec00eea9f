package com.calvonia.adplugin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.google.android.gms.ads.InterstitialAd;
import com.solbevio.puzzlegame.dnmquest.StringResolver;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.calvonia.adplugincore.AdPlugin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import org.json.JSONObject;

public class MoPubAdManager {
    private static MoPubAdManager instance;
    private RequestParameters requestParameters;
    private MoPubNative nativeAd;
    private MoPubStaticNativeAdRenderer staticNativeRenderer;
    private MoPubVideoNativeAdRenderer videoNativeRenderer;
    private GooglePlayServicesAdRenderer googleNativeRenderer;
    private FacebookAdRenderer facebookRenderer;
    PersonalInfoManager personalInfoManager;
    private RelativeLayout adContainer;
    private View adView;
    private ArrayList<MoPubInterstitial> interstitials;
    private InterstitialAd admobInterstitial;
    private ArrayList<String> adUnitIds;
    private Map<String, MoPubInterstitial> interstitialsByKey;
    private Map<String, Integer> countByKey;
    private Map<MoPubInterstitial, Long> loadTimes;
    private Map<MoPubInterstitial, Integer> failCountByInterstitial;
    private Activity activity = null;
    private boolean sdkInitialized;
    private boolean adsEnabled;
    final String logTag;
    private long interstitialRetryTime;
    private long lastRequestTime;
    private long durationMs;
    private Map<ArrayList<MoPubInterstitial>, Long> groupLoadTimes;
    private Map<ArrayList<MoPubInterstitial>, Long> groupCounts;
    private Map<ArrayList<MoPubInterstitial>, Boolean> groupBlocked;
    private Map<ArrayList<MoPubInterstitial>, Integer> groupCounts2;
    private final ArrayList<Integer> retryIntervals;
    private boolean initialized;
    private MoPubInterstitial currentInterstitial;
    private Boolean nativeLoaded;
    private long bannerLoadTime;
    private Boolean amazonEnabled;
    private long lastNativeRequestTime;
    private int failCount;
    int groupIndex;
    final String groupIndexKey;
    int currentIndex;
    final String currentIndexKey;
    private ArrayList<ArrayList<String>> placementGroups;
    int adIndex;
    final String adIndexKey;
    int configValue;
    final String configKey;
    private long firstStartMillis;
    private Boolean analyticsEnabled;
    private long dailyCountCache;

    /**
     * Accumulates daily ad statistics in shared preferences and reports the
     * collected values once the stored date differs from today.
     */
    public void recordStat(int eventType) {
        try {
            if (this.activity == null) {
                return;
            }
            if (!this.analyticsEnabled) {
                return;
            }
            SharedPreferences sharedPreferences = this.activity.getSharedPreferences(StringResolver.decode(""), 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String stored = sharedPreferences.getString(StringResolver.decode(""), "");
            JSONObject stats = new JSONObject();
            if (!stored.isEmpty()) {
                stats = new JSONObject(stored);
            }
            String lastDate = "";
            if (stats.has(StringResolver.decode(""))) {
                lastDate = stats.getString(StringResolver.decode(""));
            }
            String today = new SimpleDateFormat(StringResolver.decode(""), Locale.US).format(new Date());
            // 0: nothing new yet, 1: must be saved, 2: nothing to save
            int saveState;
            if (lastDate.isEmpty()) {
                stats.put(StringResolver.decode(""), today);
                saveState = 1;
            } else {
                saveState = 0;
            }
            if (!lastDate.contentEquals(today)) {
                String eventName = StringResolver.decode("");
                if (AdPlugIn.getIsUseFiA() && isSupported()) {
                    Bundle bundle = new Bundle();
                    Iterator<String> iterator = stats.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        bundle.putString(key, String.valueOf(stats.get(key)));
                    }
                    AdPlugIn.firebaseEvent(StringResolver.decode("") + eventName, bundle);
                }
                if (AdPlugIn.getIsUseTG() && isTGAReady()) {
                    AdPlugIn.TGAAdEvent(StringResolver.decode("") + eventName, stats);
                }
                stats = new JSONObject();
                stats.put(StringResolver.decode(""), today);
                saveState = 1;
            }
            long defaultValue = 0L;
            switch (eventType) {
                case 1: {
                    long firstLaunch = sharedPreferences.getLong(StringResolver.decode(""), 0L);
                    long days = System.currentTimeMillis() / 1000L / 86400L + 1L - firstLaunch / 1000L / 86400L;
                    stats.put(StringResolver.decode(""), days);
                    long count = stats.has(StringResolver.decode(""))
                            ? stats.getLong(StringResolver.decode("")) : defaultValue;
                    stats.put(StringResolver.decode(""), count + 1L);
                    break;
                }
                case 2:
                    this.dailyCountCache = System.currentTimeMillis() / 1000L;
                    if (saveState == 0) {
                        saveState = 2;
                    }
                    break;
                case 3: {
                    long count = stats.has(StringResolver.decode(""))
                            ? stats.getLong(StringResolver.decode("")) : 0L;
                    stats.put(StringResolver.decode(""), count + 1L);
                    long elapsed = System.currentTimeMillis() / 1000L - this.dailyCountCache;
                    if (elapsed > 0L) {
                        long total = stats.has(StringResolver.decode(""))
                                ? stats.getLong(StringResolver.decode("")) : defaultValue;
                        stats.put(StringResolver.decode(""), total + elapsed);
                    }
                    break;
                }
                case 4: {
                    long count = stats.has(StringResolver.decode(""))
                            ? stats.getLong(StringResolver.decode("")) : defaultValue;
                    stats.put(StringResolver.decode(""), count + 1L);
                    break;
                }
                case 5: {
                    long count = stats.has(StringResolver.decode(""))
                            ? stats.getLong(StringResolver.decode("")) : 0L;
                    stats.put(StringResolver.decode(""), count + 1L);
                    long total = stats.has(StringResolver.decode(""))
                            ? stats.getLong(StringResolver.decode("")) : defaultValue;
                    stats.put(StringResolver.decode(""), total + 1L);
                    break;
                }
                case 6: {
                    long count = stats.has(StringResolver.decode(""))
                            ? stats.getLong(StringResolver.decode("")) : 0L;
                    stats.put(StringResolver.decode(""), count + 1L);
                    long total = stats.has(StringResolver.decode(""))
                            ? stats.getLong(StringResolver.decode("")) : defaultValue;
                    stats.put(StringResolver.decode(""), total + 1L);
                    break;
                }
                case 7: {
                    long count = stats.has(StringResolver.decode(""))
                            ? stats.getLong(StringResolver.decode("")) : 0L;
                    stats.put(StringResolver.decode(""), count + 1L);
                    long total = stats.has(StringResolver.decode(""))
                            ? stats.getLong(StringResolver.decode("")) : defaultValue;
                    stats.put(StringResolver.decode(""), total + 1L);
                    break;
                }
                case 8: {
                    long count = stats.has(StringResolver.decode(""))
                            ? stats.getLong(StringResolver.decode("")) : defaultValue;
                    stats.put(StringResolver.decode(""), count + 1L);
                    break;
                }
                default:
                    if (saveState == 0) {
                        saveState = 2;
                    }
                    break;
            }
            if (2 != saveState) {
                editor.putString(StringResolver.decode(""), stats.toString());
                editor.apply();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Checks whether an interstitial group may be fetched again, based on its
     * state and its retry interval.
     */
    private Boolean isLoadAllowed(ArrayList<MoPubInterstitial> set) {
        for (MoPubInterstitial interstitial : set) {
            if (!interstitial.isCanFetch()) {
                return false;
            }
        }
        if (this.groupBlocked.get(set).booleanValue()) {
            return false;
        }
        long count = this.groupCounts.get(set).longValue();
        if (count > 0L && count < set.size()) {
            return true;
        }
        long now = System.currentTimeMillis();
        if (this.groupLoadTimes.containsKey(set) && this.groupCounts2.containsKey(set)) {
            Integer index = this.groupCounts2.get(set);
            Integer intervalIndex = index.intValue() >= this.retryIntervals.size()
                    ? Integer.valueOf(Math.max(0, this.retryIntervals.size() - 1)) : index;
            Integer interval = this.retryIntervals.get(intervalIndex);
            if (now - this.groupLoadTimes.get(set).longValue() >= interval.intValue()) {
                return true;
            }
        }
        return false;
    }

    public void showInterstitial(int group) {
        if (!hasReadyInterstitial(group)) {
            Log.e(this.logTag, StringResolver.decode(""));
            return;
        }
        Log.d(this.logTag, StringResolver.decode(""));
        this.lastRequestTime = System.currentTimeMillis();
        AdPlugin.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    MoPubAdManager.this.initialized = false;
                    MoPubAdManager.this.currentInterstitial = MoPubAdManager.this.interstitials.get(0);
                    MoPubAdManager.this.interstitials.get(0).show();
                    MoPubAdManager.this.interstitialRetryTime = 0L;
                    MoPubAdManager.this.interstitials.remove(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public Boolean checkReady(String key) {
        return checkReady(key, (int) this.durationMs / 1000);
    }

    public Boolean checkReady(final String name, int time) {
        Boolean ready = false;
        if (this.interstitialsByKey != null && this.countByKey != null && this.interstitialsByKey.get(name) != null
                && (this.lastRequestTime == 0L || System.currentTimeMillis() - this.lastRequestTime >= time * 1000)) {
            if (this.countByKey.containsKey(name) && this.countByKey.get(name).intValue() != 0) {
                ready = true;
            }
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MoPubInterstitial interstitial = MoPubAdManager.this.interstitialsByKey.get(name);
                    if (interstitial != null) {
                        if (interstitial.isReady()) {
                            MoPubAdManager.this.countByKey.put(name, 1);
                        } else {
                            MoPubAdManager.this.countByKey.put(name, 0);
                        }
                    }
                }
            });
            if (!ready) {
                InterstitialAd fallback = this.admobInterstitial;
                if (fallback != null) {
                    ready = fallback.c();
                }
            }
        }
        return ready;
    }

    public void init(Activity activity) {
        this.activity = activity;
        instance.groupIndex = instance.getStoredCount(this.groupIndexKey);
        instance.currentIndex = instance.getStoredCount(this.currentIndexKey);
        instance.adIndex = instance.getStoredCount(this.adIndexKey);
        instance.configValue = instance.getStoredCount(this.configKey);
        this.firstStartMillis = System.currentTimeMillis();
    }

    public void showNativeForPlacement(String tag, String id) {
        initAdNetworks(tag, id, Boolean.valueOf(true));
    }

    public void showByKey(String key) {
        showByKeyWithin(key, (int) this.durationMs / 1000);
    }

    public void showByKeyWithin(final String name, int time) {
        if (!checkReady(name, time)) {
            Log.e(this.logTag, StringResolver.decode(""));
            return;
        }
        Log.d(this.logTag, StringResolver.decode(""));
        this.lastRequestTime = System.currentTimeMillis();
        AdPlugin.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    MoPubInterstitial interstitial = MoPubAdManager.this.interstitialsByKey.get(name);
                    if (interstitial != null) {
                        if (interstitial.isReady()) {
                            MoPubAdManager.this.showLoadingView();
                            MoPubAdManager.this.currentInterstitial = interstitial;
                            MoPubAdManager.this.initialized = false;
                            interstitial.show();
                            if (MoPubAdManager.this.countByKey != null) {
                                MoPubAdManager.this.countByKey.put(name, 0);
                            }
                        } else if (MoPubAdManager.this.admobInterstitial != null) {
                            MoPubAdManager.this.showLoadingView();
                            MoPubAdManager.this.initialized = false;
                            MoPubAdManager.this.admobInterstitial.e();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void loadNativeAd(String name, int adWidth, int adHeight, float scale) {
        if (this.nativeAd != null) {
            Log.e(this.logTag, StringResolver.decode(""));
            return;
        }
        initMoPub(name);
        Display display = this.activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Scale the ad down when it is larger than the screen
        int screenWidth = size.x;
        boolean exceedsScreen = true;
        float cfX;
        boolean exceedsWidth;
        if (screenWidth < adWidth) {
            cfX = adWidth * scale / screenWidth;
            exceedsWidth = true;
        } else {
            cfX = scale;
            exceedsWidth = false;
        }
        int screenHeight = size.y;
        float cfY;
        if (screenHeight < adHeight) {
            cfY = adHeight * scale / screenHeight;
        } else {
            exceedsScreen = exceedsWidth;
            cfY = scale;
        }
        float cf = Math.max(cfX, cfY);
        if (exceedsScreen) {
            if (cfX > cfY) {
                adWidth = size.x;
                adHeight = (int) (adHeight * scale / cf);
            } else {
                adHeight = size.y;
                adWidth = (int) (adWidth * scale / cf);
            }
        }
        RelativeLayout parent = new RelativeLayout(this.activity.getApplicationContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        this.activity.addContentView(parent, layoutParams);
        this.adContainer = new RelativeLayout(this.activity.getApplicationContext());
        RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
        childParams.addRule(13, -1);
        this.adContainer.setBackgroundColor(-1);
        parent.addView(this.adContainer, childParams);
        this.adContainer.setScaleX(cf);
        this.adContainer.setScaleY(cf);
        this.adView = parent;
        this.adView.setVisibility(8);
        this.nativeAd = new MoPubNative(this.activity, name, new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd ad) {
                Log.d(StringResolver.decode(""), StringResolver.decode(""));
                MoPubAdManager.this.nativeLoaded = true;
                MoPubAdManager.this.amazonEnabled = false;
                MoPubAdManager.this.failCount = 0;
                MoPubAdManager.this.bannerLoadTime = System.currentTimeMillis();
                MoPubAdManager.this.adContainer.removeAllViews();
                View view = new AdapterHelper(MoPubAdManager.this.activity, 0, 3).getAdView(null,
                        (ViewGroup) MoPubAdManager.this.activity.findViewById(android.R.id.content), ad,
                        new ViewBinder.Builder(0).build());
                MoPubAdManager.this.adContainer.addView(view);
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                Log.d(StringResolver.decode(""), StringResolver.decode("") + errorCode.toString());
                MoPubAdManager.this.nativeLoaded = false;
                MoPubAdManager.this.amazonEnabled = true;
                ++MoPubAdManager.this.failCount;
            }
        });
        this.staticNativeRenderer = new MoPubStaticNativeAdRenderer(new ViewBinder.Builder(R.layout.native_ad_list_item).titleId(R.id.native_title).textId(R.id.native_text).mainImageId(R.id.native_main_image).iconImageId(R.id.native_icon_image).callToActionId(R.id.native_cta).privacyInformationIconImageId(R.id.native_privacy_information_icon_image).build());
        this.videoNativeRenderer = new MoPubVideoNativeAdRenderer(new MediaViewBinder.Builder(R.layout.video_ad_list_item).titleId(R.id.native_title).textId(R.id.native_text).mediaLayoutId(R.id.native_media_layout).iconImageId(R.id.native_icon_image).callToActionId(R.id.native_cta).privacyInformationIconImageId(R.id.native_privacy_information_icon_image).build());
        this.googleNativeRenderer = new GooglePlayServicesAdRenderer(new MediaViewBinder.Builder(R.layout.native_ad_list_item).titleId(R.id.native_title).textId(R.id.native_text).mediaLayoutId(R.id.native_media_layout).iconImageId(R.id.native_icon_image).callToActionId(R.id.native_cta).privacyInformationIconImageId(R.id.native_privacy_information_icon_image).build());
        this.facebookRenderer = new FacebookAdRenderer(new FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.native_ad_list_item).titleId(R.id.native_title).textId(R.id.native_text).mediaViewId(R.id.native_media_layout).adIconViewId(R.id.native_icon_image).callToActionId(R.id.native_cta).adChoicesRelativeLayoutId(R.id.native_privacy_information_icon_image).build());
        this.nativeAd.registerAdRenderer(this.staticNativeRenderer);
        this.nativeAd.registerAdRenderer(this.videoNativeRenderer);
        this.nativeAd.registerAdRenderer(this.googleNativeRenderer);
        this.nativeAd.registerAdRenderer(this.facebookRenderer);
        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT, RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.MAIN_IMAGE, RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
        this.requestParameters = new RequestParameters.Builder().desiredAssets(desiredAssets).build();
        // Requests a native ad every five seconds while the conditions allow it
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (true) {
                    try {
                        if (AdPlugIn.isNetworkConnected() != 0 && MoPubAdManager.this.adsEnabled && MoPubAdManager.this.canShowInterstitial() && MoPubAdManager.this.nativeAd != null) {
                            MoPubAdManager.this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MoPubAdManager.this.amazonEnabled = false;
                                    MoPubAdManager.this.lastNativeRequestTime = System.currentTimeMillis();
                                    MoPubAdManager.this.nativeAd.makeRequest(MoPubAdManager.this.requestParameters);
                                }
                            });
                        }
                        Thread.sleep(5000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
}
