package com.calvonia.adplugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.ads.InterstitialAd;
import com.solbevio.puzzlegame.dnmquest.StringResolver;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class MoPubAdManager {
    private static MoPubAdManager instance;
    private String[] adUnitIds;
    private String[] adKeys;
    private RelativeLayout bannerContainer;
    private String adUnitId;
    private TextView statusText;
    private Map<String, String> unitIdMap;
    private Map<String, Integer> unitFailCounts;
    private Map<String, Long> unitLoadTimes;
    private Map<String, Integer> unitRetryCounts;
    private RequestParameters requestParameters;
    private MoPubNative nativeAd;
    private MoPubStaticNativeAdRenderer staticNativeRenderer;
    private MoPubVideoNativeAdRenderer videoNativeRenderer;
    private GooglePlayServicesAdRenderer googleNativeRenderer;
    private FacebookAdRenderer facebookRenderer;
    PersonalInfoManager personalInfoManager;
    private RelativeLayout nativeAdContainer;
    private View nativeAdView;
    private ArrayList<MoPubView> mopubBanners;
    private ArrayList<MoPubView> mopubBanners2;
    private ArrayList<MoPubInterstitial> interstitials;
    private ArrayList<MoPubInterstitial> interstitialList;
    private String admobUnitId;
    private InterstitialAd admobInterstitial;
    private ArrayList<String> defaultUnits;
    private InterstitialAd admobInterstitial2;
    private ArrayList<String> readyUnits;
    private String[] extraAdUnitIds;
    private String[] extraAdKeys;
    private JSONObject adConfig;
    private Map<String, MoPubInterstitial> interstitialMap;
    private Map<String, Integer> interstitialIndexMap;
    private Map<MoPubInterstitial, Long> loadTimes;
    private Map<MoPubInterstitial, Integer> retryCounts;
    private Activity activity = null;
    private boolean initialized;
    private boolean adsEnabled;
    final String logTag;
    private long lastLoadTime;
    private long lastShowTime;
    private long lastRequestTime;
    private long loadInterval;
    private long lastFetchTime;
    private boolean loading;
    private int failCount;
    private int showCount;
    private ArrayList<ArrayList<MoPubInterstitial>> interstitialGroups;
    private Map<ArrayList<MoPubInterstitial>, Long> groupLoadTimes;
    private Map<ArrayList<MoPubInterstitial>, Long> groupShowTimes;
    private Map<ArrayList<MoPubInterstitial>, Boolean> groupLoading;
    private Map<ArrayList<MoPubInterstitial>, Integer> groupRetryCounts;
    private final ArrayList<Integer> retryIntervals;
    long retryDelay;
    private long lastGroupLoadTime;
    private long lastGroupShowTime;
    private ArrayList<ArrayList<String>> unitIdGroups;
    private Map<ArrayList<String>, Integer> unitGroupIndexes;
    private Map<ArrayList<String>, Long> unitGroupLoadTimes;
    private Map<ArrayList<String>, Integer> unitGroupRetryCounts;
    private final ArrayList<Integer> unitGroupRetryIntervals;
    private boolean showing;
    private MoPubInterstitial currentInterstitial;
    private Boolean interstitialReady;
    private Boolean admobReady;
    private long lastAdmobLoadTime;
    private long admobLoadInterval;
    private Boolean admobEnabled;
    private long lastAdmobShowTime;
    private int admobRetryCount;
    private final ArrayList<Integer> admobRetryIntervals;
    int groupCursor;
    final String groupTag;
    int unitCursor;
    final String unitTag;
    private ArrayList<ArrayList<String>> secondaryGroups;
    int secondaryCursor;
    final String secondaryTag;
    private ArrayList<ArrayList<String>> tertiaryGroups;
    int tertiaryCursor;
    final String tertiaryTag;
    private String amazonSlotId;
    private int adRound;
    private int amazonRetryCount;
    private long lastAmazonRequestTime;
    private long lastAmazonResponseTime;
    private Boolean amazonEnabled;
    private long lastAmazonRefreshTime;
    private int amazonRefreshCount;
    private long lastBannerRefreshTime;

    public MoPubAdManager() {
        initialized = false;
        adsEnabled = false;
        logTag = StringResolver.resolve("");
        lastLoadTime = 0L;
        lastShowTime = 0L;
        lastRequestTime = 0L;
        loadInterval = 60000L;
        lastFetchTime = 0L;
        loading = false;
        failCount = 0;
        showCount = 0;
        interstitialGroups = new ArrayList<>();
        groupLoadTimes = new HashMap<>();
        groupShowTimes = new HashMap<>();
        groupLoading = new HashMap<>();
        groupRetryCounts = new HashMap<>();
        retryIntervals = new ArrayList<>(Arrays.asList(0, 5000, 15000, 30000, 60000));
        retryDelay = 3000L;
        lastGroupLoadTime = 0L;
        lastGroupShowTime = 0L;
        unitIdGroups = new ArrayList<>();
        unitGroupIndexes = new HashMap<>();
        unitGroupLoadTimes = new HashMap<>();
        unitGroupRetryCounts = new HashMap<>();
        unitGroupRetryIntervals = new ArrayList<>(Arrays.asList(0, 5000, 15000, 30000, 60000));
        showing = false;
        currentInterstitial = null;
        interstitialReady = false;
        admobReady = false;
        lastAdmobLoadTime = 0L;
        admobLoadInterval = 60000L;
        admobEnabled = true;
        lastAdmobShowTime = 0L;
        admobRetryCount = 0;
        admobRetryIntervals = new ArrayList<>(Arrays.asList(0, 5000, 15000, 30000, 60000));
        groupCursor = 0;
        groupTag = StringResolver.resolve("");
        unitCursor = 0;
        unitTag = StringResolver.resolve("");
        secondaryGroups = new ArrayList<>();
        secondaryCursor = 0;
        secondaryTag = StringResolver.resolve("");
        tertiaryGroups = new ArrayList<>();
        tertiaryCursor = 0;
        tertiaryTag = StringResolver.resolve("");
        amazonSlotId = "";
        adRound = 0;
        amazonRetryCount = 0;
        lastAmazonRequestTime = 0L;
        lastAmazonResponseTime = 0L;
        amazonEnabled = true;
        lastAmazonRefreshTime = 0L;
        amazonRefreshCount = 0;
        lastBannerRefreshTime = 0L;
    }

        private void notifyBannerClicked() {
            if(AdPlugIn.call_type == CallType.NATIVE){
                AdPlugIn.nativeClickBanner();
            }else if (AdPlugIn.call_type == CallType.UNITY) {
                if(AdPlugIn.callbackinterfaceforunity!=null){
                    AdPlugIn.callbackinterfaceforunity.onClickBanner();
                }else{
                    Log.e(StringResolver.resolve(""),StringResolver.resolve(""));
                }

            } else if (AdPlugIn.call_type == CallType.JS) {
                if(AdPlugIn.callbackinterfaceforjs!=null){
                    if(AdPlugIn.jssubscribemap!=null){
                        String js_listener =  AdPlugIn.jssubscribemap.get(StringResolver.resolve(""));
                        if(js_listener!=null){
                            AdPlugIn.callbackinterfaceforjs.onClickBanner(js_listener);
                        }else{
                            Log.w(StringResolver.resolve(""),StringResolver.resolve(""));
                        }
                    }else{
                        Log.e(StringResolver.resolve(""),StringResolver.resolve(""));
                    }
                }else{
                    Log.e(StringResolver.resolve(""),StringResolver.resolve(""));
                }
            }else{
                Log.e(StringResolver.resolve(""),StringResolver.resolve(""));
            }
        }

        private void notifyAdShown(){
            if(AdPlugIn.call_type == CallType.NATIVE){
                AdPlugIn.nativeShowAd();
            }else if (AdPlugIn.call_type == CallType.UNITY) {
                if(AdPlugIn.callbackinterfaceforunity!=null){
                    AdPlugIn.callbackinterfaceforunity.onShowAd();
                }else{
                    Log.e(StringResolver.resolve(""),StringResolver.resolve(""));
                }

            } else if (AdPlugIn.call_type == CallType.JS) {
                if(AdPlugIn.callbackinterfaceforjs!=null){
                    if(AdPlugIn.jssubscribemap!=null){
                        String js_listener =  AdPlugIn.jssubscribemap.get(StringResolver.resolve(""));
                        if(js_listener!=null){
                            AdPlugIn.callbackinterfaceforjs.onShowAd(js_listener);

                        }else{
                            Log.w(StringResolver.resolve(""),StringResolver.resolve(""));
                        }
                    }else{
                        Log.e(StringResolver.resolve(""),StringResolver.resolve(""));
                    }
                }else{
                    Log.e(StringResolver.resolve(""),StringResolver.resolve(""));
                }
            }else{
                Log.e(StringResolver.resolve(""),StringResolver.resolve(""));
            }
        }

        private void notifyAdHidden(){
            if(AdPlugIn.call_type == CallType.NATIVE){
                AdPlugIn.nativeHideAd();
            }else if (AdPlugIn.call_type == CallType.UNITY) {
                if(AdPlugIn.callbackinterfaceforunity!=null){
                    AdPlugIn.callbackinterfaceforunity.onHideAd();
                }else{
                    Log.e(StringResolver.resolve(""),StringResolver.resolve(""));
                }

            } else if (AdPlugIn.call_type == CallType.JS) {
                if(AdPlugIn.callbackinterfaceforjs!=null){
                    if(AdPlugIn.jssubscribemap!=null){
                        String js_listener =  AdPlugIn.jssubscribemap.get(StringResolver.resolve(""));
                        if(js_listener!=null){
                            AdPlugIn.callbackinterfaceforjs.onHideAd(js_listener);

                        }else{
                            Log.w(StringResolver.resolve(""),StringResolver.resolve(""));
                        }
                    }else{
                        Log.e(StringResolver.resolve(""),StringResolver.resolve(""));
                    }
                }else{
                    Log.e(StringResolver.resolve(""),StringResolver.resolve(""));
                }
            }else{
                Log.e(StringResolver.resolve(""),StringResolver.resolve(""));
            }
        }

        private void notifyAdClicked(){
            if(AdPlugIn.call_type == CallType.NATIVE){
                AdPlugIn.nativeClickAd();
            }else if (AdPlugIn.call_type == CallType.UNITY) {
                if(AdPlugIn.callbackinterfaceforunity!=null){
                    AdPlugIn.callbackinterfaceforunity.onClickAd();
                }else{
                    Log.e(StringResolver.resolve(""),StringResolver.resolve(""));
                }

            } else if (AdPlugIn.call_type == CallType.JS) {
                if(AdPlugIn.callbackinterfaceforjs!=null){
                    if(AdPlugIn.jssubscribemap!=null){
                        String js_listener =  AdPlugIn.jssubscribemap.get(StringResolver.resolve(""));
                        if(js_listener!=null){
                            AdPlugIn.callbackinterfaceforjs.onClickAd(js_listener);
                        }else{
                            Log.w(StringResolver.resolve(""),StringResolver.resolve(""));
                        }
                    }else{
                        Log.e(StringResolver.resolve(""),StringResolver.resolve(""));
                    }
                }else{
                    Log.e(StringResolver.resolve(""),StringResolver.resolve(""));
                }
            }else{
                Log.e(StringResolver.resolve(""),StringResolver.resolve(""));
            }
        }

        private void notifyFetchFailed(){
            if(AdPlugIn.call_type == CallType.NATIVE){
                AdPlugIn.nativeFetchFailedAd();
            }else if (AdPlugIn.call_type == CallType.UNITY) {
                if(AdPlugIn.callbackinterfaceforunity!=null){
                    AdPlugIn.callbackinterfaceforunity.onFetchFailedAd();
                }else{
                    Log.e(StringResolver.resolve(""),StringResolver.resolve(""));
                }

            }else{
                Log.e(StringResolver.resolve(""),StringResolver.resolve(""));
            }
        }

        private void notifyFetchSuccess(){
            if(AdPlugIn.call_type == CallType.NATIVE){
                AdPlugIn.nativeFetchSuccessdAd();
            }else if (AdPlugIn.call_type == CallType.UNITY) {
                if(AdPlugIn.callbackinterfaceforunity!=null){
                    AdPlugIn.callbackinterfaceforunity.onFetchSuccessAd();
                }else{
                    Log.e(StringResolver.resolve(""),StringResolver.resolve(""));
                }

            }else{
                Log.e(StringResolver.resolve(""),StringResolver.resolve(""));
            }
        }

    // Requests a 320x50 Amazon bid and hands the returned keywords to the banner
    private void loadAmazonBanner() {
        if (amazonSlotId.isEmpty()) {
            Log.e(logTag, StringResolver.resolve(""));
            return;
        }
        Activity act=activity;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.amazon.device.ads.k adRequest = new com.amazon.device.ads.k();
                adRequest.a(new com.amazon.device.ads.m(320, 50, amazonSlotId));
                adRequest.a(new com.amazon.device.ads.i() {
                    @Override
                    public void a(com.amazon.device.ads.f amazonAdError) {
                        Log.d(StringResolver.resolve(""), StringResolver.resolve("") + amazonAdError.b());
                        adRound = 2;
                    }

                    @Override
                    public void a(com.amazon.device.ads.l amazonAdResponse) {
                        Log.d(StringResolver.resolve(""), StringResolver.resolve("") + amazonAdResponse.e());
                        MoPubAdManager.this.setBannerKeywords(amazonAdResponse.e());
                        adRound = 1;
                    }
                });

            }
        });
    }

    private Boolean isAllowedPackage() {
        if (activity == null) return false;
        final String specificPackage = StringResolver.resolve("");
        final String packageMedium = StringResolver.resolve("");
        final String package3 = StringResolver.resolve("");
        final String package4 = StringResolver.resolve("");
        String gameId = activity.getApplicationContext().getPackageName();

        return (gameId.contentEquals(specificPackage) || gameId.contentEquals(packageMedium) || gameId.contentEquals(package3) || gameId.contentEquals(package4));
    }

    // Daily statistics methods using SharedPreferences
    private int incrementDailyCount() {
        SimpleDateFormat sdf = new SimpleDateFormat(StringResolver.resolve(""));
        Date today = new Date();
        SharedPreferences prefs = activity.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
        String key = StringResolver.resolve("") + sdf.format(today);
        int count = prefs.getInt(key, 0) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, count);
        editor.apply();
        return count;
    }
    private int getTodayCount() {
        SimpleDateFormat sdf = new SimpleDateFormat(StringResolver.resolve(""));
        Date today = new Date();
        SharedPreferences prefs = activity.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
        String key = StringResolver.resolve("") + sdf.format(today);
        return prefs.getInt(key, 0);
    }
    private int getTodayTotal() {
        SimpleDateFormat sdf = new SimpleDateFormat(StringResolver.resolve(""));
        Date today = new Date();
        SharedPreferences prefs = activity.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
        String key = StringResolver.resolve("") + sdf.format(today);
        return prefs.getInt(key, 0);
    }
    private int getTodayRequests() {
        SimpleDateFormat sdf = new SimpleDateFormat(StringResolver.resolve(""));
        Date today = new Date();
        SharedPreferences prefs = activity.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
        String key = StringResolver.resolve("") + sdf.format(today);
        return prefs.getInt(key, 0);
    }
}
