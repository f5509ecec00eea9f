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
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.view.ViewGroup;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.nativeads.InMobiGDPR;
import org.json.JSONException;
import android.os.Bundle;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.network.AdLoader;
import com.mopub.network.ImpressionData;
import java.util.Set;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import android.os.Handler;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.ConsentStatusChangeListener;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;
import com.mopub.common.privacy.ConsentData;
import android.text.TextUtils;
import java.util.List;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import java.util.HashSet;
import android.graphics.Point;
import android.view.Display;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;
import com.calvonia.adplugincore.AdPlugin;
import java.util.EnumSet;
import java.util.Locale;
import com.amazon.device.ads.j0;
import com.google.android.gms.ads.MobileAds;

public class MoPubAdManager {
    /**
     * Single shared manager, created lazily by getInstance. init(Activity) reads this static field
     * directly to restore the saved cursors, so the instance must already exist when init runs; a
     * manager made with new and then initialised would fail there.
     */
    private static MoPubAdManager instance;
    /**
     * Rewarded unit IDs in the same order as indexedRewardedKeys, stored by setRewardedUnitIds.
     * The revenue-based rewarded choices pair index i of both arrays and give up when the two
     * lengths differ, so this array must always be replaced together with the keys.
     */
    private String[] adUnitIds;
    /**
     * Interstitial unit IDs in key order, stored by setInterstitialUnitIds. The revenue-based
     * interstitial picks look up price data by these IDs and require the array to match
     * indexedInterstitialKeys in length, otherwise they return an empty key.
     */
    private String[] indexedInterstitialUnitIds;
    /**
     * Full-screen overlay built once by showLoadingView and afterwards only switched between
     * VISIBLE and GONE; hideLoadingView checks it for null because it is never built when the host
     * disables the loading view.
     */
    private RelativeLayout loadingOverlay;
    /**
     * Text for the overlay label, kept here so setStatusText can be called before the overlay
     * exists; showLoadingView uses a resolved default when this is null or empty.
     */
    private String statusLabelText;
    private TextView statusText;
    private Map<String, String> unitIdMap;
    private Map<String, Integer> unitFailCounts;
    private Map<String, Long> unitLoadTimes;
    private Map<String, Integer> unitRetryCounts;
    private RequestParameters requestParameters;
    /**
     * Native ad loader. loadNativeAd refuses to run a second time once this is set, so a manager
     * has at most one native ad and one native request loop.
     */
    private MoPubNative nativeAd;
    private MoPubStaticNativeAdRenderer staticNativeRenderer;
    private MoPubVideoNativeAdRenderer videoNativeRenderer;
    private GooglePlayServicesAdRenderer googleNativeRenderer;
    private FacebookAdRenderer facebookRenderer;
    /**
     * MoPub consent manager, fetched in initMoPub and read by its callbacks and by
     * reportGdprConsent. It may be null; reportGdprConsent then writes a resolved fallback value
     * instead of the GDPR answer.
     */
    PersonalInfoManager personalInfoManager;
    private RelativeLayout nativeAdContainer;
    private View nativeAdView;
    private ArrayList<MoPubView> mopubBanners;
    private ArrayList<MoPubView> mopubBanners2;
    /**
     * Queue of simple-path interstitials that reported loaded. Index 0 is always the one shown
     * next, and hasReadyInterstitial and loadInterstitials drop head entries that are no longer
     * ready.
     */
    private ArrayList<MoPubInterstitial> loadedInterstitials;
    /**
     * Every interstitial created by loadInterstitials(String[]); loadInterstitials() loads all of
     * them at once when the queue holds nothing ready and the one-minute throttle allows it.
     */
    private ArrayList<MoPubInterstitial> interstitialList;
    private String admobUnitId;
    /**
     * AdMob interstitial that checkReady and showByKeyWithin fall back on when the MoPub unit for
     * a key is not ready. The close callbacks set it back to null, and the keyed interstitial loop
     * creates a new one when a fallback unit ID is configured.
     */
    private InterstitialAd admobInterstitial;
    private ArrayList<String> defaultUnits;
    private InterstitialAd admobInterstitial2;
    private ArrayList<String> readyUnits;
    private String[] extraAdUnitIds;
    private String[] extraAdKeys;
    private JSONObject adConfig;
    private Map<String, MoPubInterstitial> interstitialMap;
    private Map<String, Integer> interstitialIndexMap;
    /**
     * Time each keyed interstitial last started loading, the base of the per-unit back-off in
     * isIntervalElapsed. It starts at 0, so the first check after init passes immediately.
     */
    private Map<MoPubInterstitial, Long> loadTimes;
    private Map<MoPubInterstitial, Integer> retryCounts;
    private Activity activity = null;
    /**
     * True while a rewarded video is on screen. Interstitial show paths clear it, and the close
     * paths use it to tell a rewarded finish from an interstitial one, for example in
     * reportInterstitialDismissed and finishAdCycle.
     */
    private boolean showingRewardedVideo;
    /**
     * Stays false until two seconds after the MoPub SDK reports that initialization finished.
     * Every background load loop and the banner wait thread check it, so nothing is requested
     * before then.
     */
    private boolean adsEnabled;
    final String logTag;
    private long lastLoadTime;
    private long lastShowTime;
    /**
     * Time of the last interstitial show, dismiss or setup. checkReady and hasReadyInterstitial
     * refuse interstitials until the requested interval has passed since this moment; the value 0
     * means there is no wait at all.
     */
    private long lastRequestTime;
    private long loadInterval;
    private long lastFetchTime;
    private boolean loading;
    /**
     * Consecutive native load failures. It picks the wait step in isNativeRequestDue and goes back
     * to 0 when a native ad loads.
     */
    private int failCount;
    /**
     * Number of rewarded loads queued during the latest pass of the per-unit rewarded loop; the
     * loop resets it to 0 at the start of each pass.
     */
    private int rewardedLoadsStarted;
    /**
     * Waterfall interstitial groups built by initInterstitials(String[]), one list per input entry
     * in input order; the per-second loop walks them by index and uses each list as the key into
     * the group maps.
     */
    private ArrayList<ArrayList<MoPubInterstitial>> interstitialGroups;
    /**
     * Start time of each interstitial group's current load pass. It is written only when a pass
     * begins at position 0, and isLoadAllowed compares it against the retryIntervals step chosen
     * by the group's fail count.
     */
    private Map<ArrayList<MoPubInterstitial>, Long> groupLoadTimes;
    private Map<ArrayList<MoPubInterstitial>, Long> groupShowTimes;
    private Map<ArrayList<MoPubInterstitial>, Boolean> groupLoading;
    private Map<ArrayList<MoPubInterstitial>, Integer> groupRetryCounts;
    /**
     * Back-off table in milliseconds, indexed by failure count. Any count past the end uses the
     * last value, so the wait never exceeds 60 seconds; for example, two failures wait 15000 ms.
     */
    private final ArrayList<Integer> retryIntervals;
    long retryDelay;
    private long lastGroupLoadTime;
    private long lastGroupShowTime;
    private ArrayList<ArrayList<String>> unitIdGroups;
    private Map<ArrayList<String>, Integer> unitGroupIndexes;
    private Map<ArrayList<String>, Long> unitGroupLoadTimes;
    private Map<ArrayList<String>, Integer> unitGroupRetryCounts;
    private boolean showing;
    /**
     * Last interstitial handed to show(). finishAdCycle resets its play status when a close
     * arrives while no rewarded video is flagged as showing.
     */
    private MoPubInterstitial currentInterstitial;
    private Boolean interstitialReady;
    private Boolean adViewShown;
    private long lastAdmobLoadTime;
    private long admobLoadInterval;
    private Boolean admobEnabled;
    private long lastAdmobShowTime;
    private int admobRetryCount;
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
    /**
     * Banner keyword state: 0 means no update is pending. The listener in loadAmazonBanner sets 1
     * in the callback that passes keywords to the banners and 2 in the other one. Any non-zero
     * value makes the next banner load or failure clear the keywords, send a new request and
     * return to 0.
     */
    private int amazonBidState;
    private int amazonRetryCount;
    private long lastAmazonRequestTime;
    private long lastAmazonResponseTime;
    /**
     * Gate for native requests. It is cleared when a request is sent or an ad loads, and set again
     * when a load fails or when hideAdView releases a shown view after its reuse window.
     */
    private Boolean nativeRequestAllowed;
    private long lastAmazonRefreshTime;
    private int amazonRefreshCount;
    private long lastBannerRefreshTime;

    /**
     * Only sets defaults; no SDK work happens until an init or load method runs. The three
     * interval tables hold the same 0 to 60 second ladder, each as its own list, so changing one
     * does not affect the others.
     */
    public MoPubAdManager() {
        showingRewardedVideo = false;
        adsEnabled = false;
        logTag = StringResolver.resolve("");
        lastLoadTime = 0L;
        lastShowTime = 0L;
        lastRequestTime = 0L;
        loadInterval = 60000L;
        lastFetchTime = 0L;
        loading = false;
        failCount = 0;
        rewardedLoadsStarted = 0;
        interstitialGroups = new ArrayList<>();
        groupLoadTimes = new HashMap<>();
        groupCounts = new HashMap<>();
        groupBlocked = new HashMap<>();
        groupFailCounts = new HashMap<>();
        retryIntervals = new ArrayList<>(Arrays.asList(0, 5000, 15000, 30000, 60000));
        retryDelay = 3000L;
        lastGroupLoadTime = 0L;
        lastGroupShowTime = 0L;
        rewardedUnitGroups = new ArrayList<>();
        unitGroupIndexes = new HashMap<>();
        unitGroupLoadTimes = new HashMap<>();
        keyGroupCounts = new HashMap<>();
        delayIntervals = new ArrayList<>(Arrays.asList(0, 5000, 15000, 30000, 60000));
        showing = false;
        currentInterstitial = null;
        nativeLoaded = false;
        adViewShown = false;
        lastAdmobLoadTime = 0L;
        admobLoadInterval = 60000L;
        admobEnabled = true;
        lastAdmobShowTime = 0L;
        admobRetryCount = 0;
        intervalList = new ArrayList<>(Arrays.asList(0, 5000, 15000, 30000, 60000));
        groupCursor = 0;
        groupTag = StringResolver.resolve("");
        unitCursor = 0;
        unitTag = StringResolver.resolve("");
        placementGroups = new ArrayList<>();
        secondaryCursor = 0;
        secondaryTag = StringResolver.resolve("");
        rewardedKeyGroups = new ArrayList<>();
        tertiaryCursor = 0;
        tertiaryTag = StringResolver.resolve("");
        // interstitialKeyGroups becomes the same list object as placementGroups.
        // setInterstitialUnitGroups clears and refills it, which also replaces the groups that
        // pickInterstitialGroupUnit and hasReadyGroupUnit rotate over.
        interstitialKeyGroups = placementGroups;
        currentIndexPref = StringResolver.resolve("");
        rewardedGroupCursorPref = StringResolver.resolve("");
        interstitialKeyCursorPref = StringResolver.resolve("");
        adIndexPref = StringResolver.resolve("");
        currentIndexKey = StringResolver.resolve("");
        adIndexKey = StringResolver.resolve("");
        eventTag = StringResolver.resolve("");
        amazonSlotId = "";
        amazonBidState = 0;
        amazonRetryCount = 0;
        lastAmazonRequestTime = 0L;
        lastAmazonResponseTime = 0L;
        nativeRequestAllowed = true;
        analyticsEnabled = false;
        lastAmazonRefreshTime = 0L;
        amazonRefreshCount = 0;
        lastBannerRefreshTime = 0L;
    }

        /**
         * Forwards a banner click to the host according to AdPlugIn.call_type: a static native
         * call, the Unity callback object, or the JS callback under the listener name stored in
         * jssubscribemap for a resolved key. A missing Unity callback, JS callback, map or
         * subscription only produces a log line, so the event is dropped rather than thrown.
         */
        private void notifyBannerClicked() {
            if(AdPlugIn.call_type == CallType.NATIVE){
                AdPlugIn.nativeClickBanner();
            }else if (AdPlugIn.call_type == CallType.UNITY) {
                if(AdPlugIn.callbackinterfaceforunity!=null){
                    AdPlugIn.callbackinterfaceforunity.onBannerClick();
                }else{
                    Log.e(StringResolver.resolve(""),StringResolver.resolve(""));
                }

            } else if (AdPlugIn.call_type == CallType.JS) {
                if(AdPlugIn.callbackinterfaceforjs!=null){
                    // The listener name comes from the subscription map filled on the JS side;
                    // when the host never subscribed to this event, nothing is delivered and only
                    // a warning is logged.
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

        /**
         * Same routing as notifyBannerClicked for an ad that became visible. It is called from the
         * interstitial shown path, from every onRewardedVideoStarted and from the AdMob opened
         * callbacks.
         */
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

        /**
         * Dispatches the ad-hidden event. Interstitial dismisses, rewarded closes, rewarded
         * playback errors and AdMob closes all end with this call.
         */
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

        /**
         * Dispatches an interstitial click; reportSessionEvents calls it only after every click
         * counter and analytics event has been handled.
         */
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

        /**
         * Reports a failed interstitial fetch. Unlike the show and click dispatchers it has no JS
         * branch, so a JS host reaches the final log line instead of a callback.
         */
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

        /**
         * Reports a successful interstitial or AdMob fetch, with the same native-and-Unity-only
         * routing as notifyFetchFailed.
         */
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
        // Without a slot ID, which initAdNetworks stores, no request is made and the banners keep
        // whatever keywords they already have.
        if (amazonSlotId.isEmpty()) {
            Log.e(logTag, StringResolver.resolve(""));
            return;
        }
        // The request is built and sent on the UI thread; the listener below only updates
        // amazonBidState and the banner keywords.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.amazon.device.ads.k adRequest = new com.amazon.device.ads.k();
                adRequest.a(new com.amazon.device.ads.m(320, 50, amazonSlotId));
                adRequest.a(new com.amazon.device.ads.i() {
                    @Override
                    public void a(com.amazon.device.ads.f amazonAdError) {
                        Log.d(StringResolver.resolve(""), StringResolver.resolve("") + amazonAdError.b());
                        // State 2 still counts as pending for the banner listener, so the next
                        // banner load or failure sends a new request.
                        amazonBidState = 2;
                    }

                    @Override
                    public void a(com.amazon.device.ads.l amazonAdResponse) {
                        Log.d(StringResolver.resolve(""), StringResolver.resolve("") + amazonAdResponse.e());
                        // The keywords go to every banner in bannerViews; they are cleared with an
                        // empty string before the next request is sent.
                        MoPubAdManager.this.setBannerKeywords(amazonAdResponse.e());
                        amazonBidState = 1;
                    }
                });

            }
        });
    }

    /**
     * True only when the running app's package name equals one of four resolved names. The event
     * code uses it to swap in an alternate event key for the same step. Without an activity the
     * answer is false.
     */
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
        // Each dated counter builds its key from a resolved prefix and today's date, formatted
        // with the default locale and time zone, so a new key starting at 0 is used once the
        // device date changes.
        SimpleDateFormat sdf = new SimpleDateFormat(StringResolver.resolve(""));
        Date today = new Date();
        SharedPreferences prefs = activity.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
        String key = StringResolver.resolve("") + sdf.format(today);
        int count = prefs.getInt(key, 0) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, count);
        // apply writes asynchronously; the new value is computed here and returned, so callers do
        // not wait on the write.
        editor.apply();
        return count;
    }
    /**
     * Reads a dated counter for today, returning 0 when nothing is stored yet; getTodayTotal and
     * getTodayRequests below build their keys the same way.
     */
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

    /**
     * Maps each rewarded key, either an index key or a group-and-position key, to its MoPub unit
     * ID. Every rewarded init rebuilds it, and the readiness cache uses the same keys.
     */
    private Map<String, String> keyToAdUnitId;
    /**
     * Milliseconds after which the poll threads hide the loading overlay. showLoadingView sets
     * 3000, and the ad-start and opened callbacks raise it to 30000 while an ad is on screen.
     */
    long loadingViewTimeoutMs;
    /**
     * AdMob unit ID for the fallback interstitial. When set, the keyed interstitial setup and its
     * loop create and reload the fallback on their own.
     */
    private String admobFallbackUnitId;
    /**
     * Cached 1 or 0 per rewarded key, telling whether its unit had a video at the last refresh;
     * isRewardReady answers from this map.
     */
    private Map<String, Integer> rewardedReadyByKey;

    private InterstitialAd admobInterstitialAlt;
    private TextView statusLabel;

    private int getDailyCount2() {
        String datePattern = StringResolver.resolve("");
        String prefsName = StringResolver.resolve("");
        SimpleDateFormat fmt = new SimpleDateFormat(datePattern);
        Date today = new Date();
        SharedPreferences prefs =
                activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String key =  StringResolver.resolve("") + fmt.format(today);
        return prefs.getInt(key, 0);
    }

    private int getDailyCount3() {
        String datePattern = StringResolver.resolve("");
        String prefsName = StringResolver.resolve("");
        SimpleDateFormat fmt = new SimpleDateFormat(datePattern);
        Date today = new Date();
        SharedPreferences prefs =
                activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String key =  StringResolver.resolve("") + fmt.format(today);
        return prefs.getInt(key, 0);
    }

    /**
     * Lifetime counter whose key has no date, so it never resets; every rewarded click calls it
     * before the daily click counter.
     */
    private int incrementTotalCount() {
        String prefsName = StringResolver.resolve("");
        SharedPreferences prefs =
                activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String counterKey = StringResolver.resolve("");
        int previous = prefs.getInt(counterKey, 0);
        int next = previous + 1;
        Editor editor = prefs.edit();
        editor.putInt(counterKey, next);
        editor.apply();
        return next;
    }

    /**
     * Counts today's rewarded closes. finishAdCycle uses the new value to decide whether a daily
     * level is recorded and which event name is sent.
     */
    private int incrementDailyRewardedCloseCount() {
        String datePattern = StringResolver.resolve("");
        String prefsName = StringResolver.resolve("");
        SimpleDateFormat fmt = new SimpleDateFormat(datePattern);
        Date today = new Date();
        SharedPreferences prefs =
                activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String key =  StringResolver.resolve("") + fmt.format(today);
        int previous = prefs.getInt(key, 0);
        int next = previous + 1;
        Editor editor = prefs.edit();
        editor.putInt(key, next);
        editor.apply();
        return next;
    }

    private int getRecordedDailyCount() {
        String datePattern = StringResolver.resolve("");
        String prefsName = StringResolver.resolve("");
        SimpleDateFormat fmt = new SimpleDateFormat(datePattern);
        Date today = new Date();
        SharedPreferences prefs =
                activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String key =  StringResolver.resolve("") + fmt.format(today);
        return prefs.getInt(key, 0);
    }

    private int getSavedDailyCount() {
        String datePattern = StringResolver.resolve("");
        String prefsName = StringResolver.resolve("");
        SimpleDateFormat fmt = new SimpleDateFormat(datePattern);
        Date today = new Date();
        SharedPreferences prefs =
                activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String key =  StringResolver.resolve("") + fmt.format(today);
        return prefs.getInt(key, 0);
    }

    /**
     * Counts today's calls to reportSessionMilestones; that method fires its extra events only
     * when the result is exactly 3 or 5.
     */
    private int incrementDailySessionCount() {
        String datePattern = StringResolver.resolve("");
        String prefsName = StringResolver.resolve("");
        SimpleDateFormat fmt = new SimpleDateFormat(datePattern);
        Date today = new Date();
        SharedPreferences prefs =
                activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String key =  StringResolver.resolve("") + fmt.format(today);
        int previous = prefs.getInt(key, 0);
        int next = previous + 1;
        Editor editor = prefs.edit();
        editor.putInt(key, next);
        editor.apply();
        return next;
    }

    /**
     * Counts today's 30-second ticks of startEventTimer across all sessions of the day, so the
     * daily milestones at 5 and 7 ticks can be reached over several launches.
     */
    private int incrementDailyTickCount() {
        String datePattern = StringResolver.resolve("");
        String prefsName = StringResolver.resolve("");
        SimpleDateFormat fmt = new SimpleDateFormat(datePattern);
        Date today = new Date();
        SharedPreferences prefs =
                activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String key =  StringResolver.resolve("") + fmt.format(today);
        int previous = prefs.getInt(key, 0);
        int next = previous + 1;
        Editor editor = prefs.edit();
        editor.putInt(key, next);
        editor.apply();
        return next;
    }

    private int incrementDailyCount6() {
        String datePattern = StringResolver.resolve("");
        String prefsName = StringResolver.resolve("");
        SimpleDateFormat fmt = new SimpleDateFormat(datePattern);
        Date today = new Date();
        SharedPreferences prefs =
                activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String key =  StringResolver.resolve("") + fmt.format(today);
        int previous = prefs.getInt(key, 0);
        int next = previous + 1;
        Editor editor = prefs.edit();
        editor.putInt(key, next);
        editor.apply();
        return next;
    }

    /**
     * Lifetime tick counter for startEventTimer. Its milestones at 120, 480 and 2400 ticks equal
     * 1, 4 and 20 hours of timer running.
     */
    private int incrementTotalTickCount() {
        String prefsName = StringResolver.resolve("");
        SharedPreferences prefs =
                activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String counterKey = StringResolver.resolve("");
        int previous = prefs.getInt(counterKey, 0);
        int next = previous + 1;
        Editor editor = prefs.edit();
        editor.putInt(counterKey, next);
        editor.apply();
        return next;
    }

    // Marks each rewarded key with 1 if its ad unit has a video ready, else 0.
    private void refreshRewardedStates() {
        // Both maps exist only after a rewarded init method has run; before that the refresh is
        // skipped entirely.
        if (keyToAdUnitId == null || rewardedReadyByKey == null) {
            return;
        }
        // hasRewardedVideo is queried on the UI thread, so the cache changes some time after this
        // method returns, and a read made right after the call may still see the old values.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, String> e : keyToAdUnitId.entrySet()) {
                    String key = e.getKey();
                    String unit = e.getValue();
                    if (MoPubRewardedVideos.hasRewardedVideo(unit)) {
                        rewardedReadyByKey.put(key, Integer.valueOf(1));
                    } else {
                        rewardedReadyByKey.put(key, Integer.valueOf(0));
                    }
                }
            }
        });
    }

    private int getDailyCount() {
        String datePattern = StringResolver.resolve("");
        String prefsName = StringResolver.resolve("");
        SimpleDateFormat fmt = new SimpleDateFormat(datePattern);
        Date today = new Date();
        SharedPreferences prefs =
                activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String key =  StringResolver.resolve("") + fmt.format(today);
        return prefs.getInt(key, 0);
    }
    private int getDailyRewardedLevel() {
        String datePattern = StringResolver.resolve("");
        String prefsName = StringResolver.resolve("");
        SimpleDateFormat fmt = new SimpleDateFormat(datePattern);
        Date today = new Date();
        SharedPreferences prefs =
                activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String key =  StringResolver.resolve("") + fmt.format(today);
        return prefs.getInt(key, 0);
    }

    /**
     * Counts today's rewarded clicks; each click listener calls it after the lifetime click
     * counter.
     */
    private int incrementDailyRewardedClickCount() {
        String datePattern = StringResolver.resolve("");
        String prefsName = StringResolver.resolve("");
        SimpleDateFormat fmt = new SimpleDateFormat(datePattern);
        Date today = new Date();
        SharedPreferences prefs =
                activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String key =  StringResolver.resolve("") + fmt.format(today);
        int previous = prefs.getInt(key, 0);
        int next = previous + 1;
        Editor editor = prefs.edit();
        editor.putInt(key, next);
        editor.apply();
        return next;
    }
    /**
     * Back-off table for native requests, indexed by failCount; it holds the same 0, 5, 15, 30 and
     * 60 second ladder as the other tables.
     */
    private final ArrayList<Integer> intervalList;
    final String currentIndexPref;
    private long lastNativeRequestTime;

    // True once the interval chosen by the current failure count has passed since the last request.
    private Boolean isNativeRequestDue(){
            // A request in flight or a loaded ad clears nativeRequestAllowed, so no second request
            // starts until the first one fails or the shown view is released by hideAdView.
            if(nativeRequestAllowed){
                long currentTimeInMillis = System.currentTimeMillis();
                // Example: after two failures index 2 gives 15000 ms; after nine failures the
                // index is clamped to 4 and the wait is 60000 ms, counted from
                // lastNativeRequestTime.
                int index = failCount;
                if(index>=intervalList.size()){
                    index = Math.max(0, intervalList.size() - 1);
                }
                Integer intervalInMillis = intervalList.get(index);
                if(currentTimeInMillis-lastNativeRequestTime >= intervalInMillis){
                    return true;
                }
            }
        return false;
    }
    private long loadingViewShownTime;

    private void showLoadingView(){
        // Does nothing unless the host enabled the loading view. Views are created and shown
        // directly here, so callers run it on the thread that owns the activity's views.
        if(AdPlugIn.getIsUseLoadingView()) {
            // Built once and left in the activity's content; later calls only make it visible
            // again and reset the timeout.
            if(loadingOverlay==null){

                WfLoadingView wfLoadingView = new WfLoadingView(activity);
                loadingOverlay = new RelativeLayout(activity.getApplicationContext());
                RelativeLayout.LayoutParams paramsOverlay = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                paramsOverlay.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                paramsOverlay.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                RelativeLayout.LayoutParams paramsSpinner = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsSpinner.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                paramsSpinner.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                loadingOverlay.addView(wfLoadingView, paramsSpinner);
                loadingOverlay.setVisibility(View.GONE);
                // Clickable so that touches on the dimmed screen are consumed by the overlay
                // instead of reaching the views behind it.
                loadingOverlay.setClickable(true);
                loadingOverlay.setBackgroundColor(Color.BLACK);

                loadingOverlay.setAlpha(0.9f);

                statusLabel = new TextView(activity);
                if (statusLabelText != null && !statusLabelText.isEmpty()) {
                    statusLabel.setText(statusLabelText);
                } else {
                    statusLabel.setText(StringResolver.resolve(""));
                }

                statusLabel.setTextColor(Color.WHITE);
                statusLabel.setTextSize(20);

                RelativeLayout.LayoutParams paramsTarget = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsTarget.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                paramsTarget.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                // An empty layout with an ID serves as the anchor for the label, because the BELOW
                // rule needs a view ID to refer to.
                RelativeLayout loadingLayout = new RelativeLayout(activity.getApplicationContext());
                loadingLayout.setId(R.id.loadingid);
                loadingLayout.setBackgroundColor(Color.RED);
                loadingOverlay.addView(loadingLayout, paramsTarget);
                paramsTarget = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsTarget.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                paramsTarget.addRule(RelativeLayout.BELOW, loadingLayout.getId());
                // Places the label 50 pixels below the anchor, which sits in the centre of the
                // overlay.
                paramsTarget.topMargin = 50;
                loadingOverlay.addView(statusLabel, paramsTarget);
                activity.addContentView(loadingOverlay, paramsOverlay);
            }
            // Short timeout: if no ad-start callback raises it, a poll thread hides the overlay
            // about three seconds after it appears.
            loadingViewTimeoutMs =3000;

            // A non-zero shown time is what the poll threads test; hideLoadingView resets it to 0.
            loadingViewShownTime = System.currentTimeMillis();
            loadingOverlay.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingView(){
        // Reset before the post, so the poll threads stop calling this method again while the hide
        // waits in the UI queue.
        loadingViewShownTime = 0;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The overlay does not exist when the loading view is disabled, so this case
                // changes nothing.
                if (loadingOverlay != null) {
                    loadingOverlay.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Signals the start of ad audio to the host; only native and Unity hosts receive it, any other
     * call type gets a log line.
     */
    private void notifyAudioStart(){
        if(AdPlugIn.call_type== CallType.NATIVE){
            AdPlugIn.nativeStartAudio();
        }else if(AdPlugIn.call_type==CallType.UNITY){
            UnityCallback  m_interface= AdPlugIn.callbackinterfaceforunity;
            if(m_interface!=null){
                m_interface.onStartAudio();
            }else{
                Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
            }
        }else{
            Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
        }
    }

    /**
     * Counterpart of notifyAudioStart, sent on every rewarded close, every rewarded playback error
     * and an interstitial dismiss that arrives while a rewarded video is flagged.
     */
    private void notifyAudioFinish(){

        if(AdPlugIn.call_type==CallType.NATIVE){
            AdPlugIn.nativeFinishAudio();
        }else if(AdPlugIn.call_type==CallType.UNITY){
            UnityCallback  m_interface= AdPlugIn.callbackinterfaceforunity;
            if(m_interface!=null){
                m_interface.onFinishAudio();
            }else{
                Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
            }
        }else{
            Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
        }
    }

    /**
     * Reports a loaded banner. The JS branch tests the callback object and the subscription map in
     * one condition and logs a single error when either is missing.
     */
    private void notifyBannerShown(){
        if(AdPlugIn.call_type==CallType.NATIVE){
            AdPlugIn.nativeShowBanner();
        }else if (AdPlugIn.call_type==CallType.UNITY){
            UnityCallback  m_interface= AdPlugIn.callbackinterfaceforunity;
            if (m_interface!=null){
                m_interface.onBannerShow();
            }else{
                Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
            }
        }else if(AdPlugIn.call_type==CallType.JS){
            if(AdPlugIn.callbackinterfaceforjs!=null&&AdPlugIn.jssubscribemap!=null){
                String callbackName = AdPlugIn.jssubscribemap.get(StringResolver.resolve(""));
                if(callbackName!=null){
                    AdPlugIn.callbackinterfaceforjs.onBannerShown(callbackName);
                }else{
                    Log.w(StringResolver.resolve(""), StringResolver.resolve(""));
                }
            }else{
                Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
            }
        }else {
            Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
        }
    }

    /**
     * Reports a banner failure with the same routing as notifyBannerShown.
     */
    private void notifyBannerFailed(){

        if(AdPlugIn.call_type==CallType.NATIVE){
            AdPlugIn.nativeFailedBanner();
        }else if (AdPlugIn.call_type==CallType.UNITY){
            UnityCallback  m_interface= AdPlugIn.callbackinterfaceforunity;
            if (m_interface!=null){
              m_interface.onBannerFailed();
            }else{
                Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
            }
        }else if(AdPlugIn.call_type==CallType.JS) {
            if(AdPlugIn.callbackinterfaceforjs!=null&&AdPlugIn.jssubscribemap!=null){
                String callbackName = AdPlugIn.jssubscribemap.get(StringResolver.resolve(""));
                if(callbackName!=null){
                    AdPlugIn.callbackinterfaceforjs.onBannerFailed(callbackName);
                }else{
                    Log.w(StringResolver.resolve(""), StringResolver.resolve(""));
                }
            }else{
                Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
            }
        }else{
            Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
        }

    }

    /**
     * Passes the MoPub consent state to InMobi when the host enables that network: whether GDPR
     * applies, written as text, and whether personal information may be collected.
     */
    private void reportGdprConsent() {
        JSONObject consent = new JSONObject();
        if (AdPlugIn.getIsUseIn()) {
            try {
                if (personalInfoManager != null) {
                    // gdprApplies returns a Boolean that can be null when the answer is unknown; a
                    // resolved value is written instead in that case.
                    if (personalInfoManager.gdprApplies() == null) {
                        consent.put(StringResolver.resolve(""), StringResolver.resolve(""));
                    } else {
                        consent.put(StringResolver.resolve(""), "" + personalInfoManager.gdprApplies());
                    }
                } else {
                    consent.put(StringResolver.resolve(""), StringResolver.resolve(""));
                }
                // The collection permission is written as a real boolean, unlike the GDPR answer
                // above.
                if (MoPub.canCollectPersonalInformation()) {
                    consent.put(StringResolver.resolve(""), true);
                } else {
                    consent.put(StringResolver.resolve(""), false);
                }
                InMobiGDPR.setGDPRConsentDictionary(consent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    final String rewardedGroupCursorPref;
    /**
     * Round-robin cursor for showBestRewardedVideo; init restores it from preferences and each
     * successful show saves it.
     */
    int currentIndex;
    /**
     * Round-robin cursor over placementGroups for pickInterstitialGroupUnit, restored and saved
     * the same way.
     */
    int adIndex;
    final String interstitialKeyCursorPref;
    final String adIndexPref;
    int failCount3;
    /**
     * Round-robin cursor over indexedInterstitialKeys. The rotation never stores it on the last
     * key, which is reserved as the fallback.
     */
    int interstitialKeyCursor;
    /**
     * Key groups of the interstitial waterfall, filled by initInterstitials(String[]) and, through
     * the alias made in the constructor, by setInterstitialUnitGroups.
     */
    private ArrayList<ArrayList<String>> placementGroups;
    /**
     * Key groups for rewarded rotation, filled by initRewardedVideoGroups or setRewardedUnitGroups
     * and walked by showNextGroupAd.
     */
    private ArrayList<ArrayList<String>> rewardedKeyGroups;

    private MoPubNative moPubNative;
    private MoPubStaticNativeAdRenderer staticNativeAdRenderer;
    private MoPubVideoNativeAdRenderer videoNativeAdRenderer;
    private GooglePlayServicesAdRenderer googlePlayServicesAdRenderer;
    private FacebookAdRenderer facebookAdRenderer;
    private RelativeLayout adContainer;
    private InterstitialAd interstitialAd;
    private ArrayList<String> adKeyList;
    private InterstitialAd secondInterstitialAd;
    private String[] placementIds;
    /**
     * Keyed interstitials built by either interstitial init; checkReady, showByKeyWithin and
     * refreshInterstitialStatus look keys up here.
     */
    private Map<String, MoPubInterstitial> interstitialsByKey;
    /**
     * Cached 1 or 0 readiness per interstitial key, refreshed on the UI thread by checkReady and
     * refreshInterstitialStatus.
     */
    private Map<String, Integer> interstitialReadyByKey;
    /**
     * Minimum time between interstitials in milliseconds, set in seconds by
     * setInterstitialInterval; the no-argument show and check methods divide it back into seconds.
     */
    private long interstitialIntervalMs;
    /**
     * Set when an ad closes; a 100 ms poll thread hides the overlay half a second later and resets
     * this field to 0.
     */
    private long lastAdClosedTime;
    private Boolean bannerVisible;
    private Boolean nativeVisible;
    private Boolean interstitialShowing;
    private long lastNativeLoadTime;
    private ArrayList<ArrayList<String>> adKeyGroups;
    private String currentAdKey;
    /**
     * Block of 20 stages that recordStageTime tracks; 0 turns the tracking off.
     */
    private int trackedStageBlock;
    private Boolean rewardShowing;
    /**
     * Start of the current stage in epoch seconds, set by markStageStart.
     */
    private long stageStartSec;
    private int retryCount;
    /**
     * Start of the recordStat timer in epoch seconds, set by event type 2 and read by event type
     * 3.
     */
    private long timerStartSec;

    /**
     * Runs when an interstitial is shown. It records a daily tier from today's request counter,
     * fires up to five escalating daily events, publishes the request count as a user property,
     * then raises the overlay timeout and tells the host an ad is showing.
     */
    private void reportDailyEvents() {
        Log.d(logTag, StringResolver.resolve(""));
        int todayRequests = getTodayRequests();
        // Nothing tier-based happens before the fifth request of the day; the user properties
        // further down are still published on every call.
        if (todayRequests >= 5) {
            int savedEventValue = getRecordedDailyCount();
            // Tier 1 for 5 to 9 requests, 2 for 10 to 14 and 3 from 15 on. Each is written only
            // when the stored tier is lower, so each tier is recorded at most once per day.
            if ((todayRequests < 10) && (savedEventValue < 1)) {
                recordDailyCount(1);
            }
            else if ((todayRequests >= 10 && todayRequests < 15) && savedEventValue < 2) {
                recordDailyCount(2);
            }
            else if ((todayRequests >= 15) && savedEventValue < 3) {
                recordDailyCount(3);
            }

            int savedDailyValue = getTodayTotal();
            int todayDailyCount = getTodayCount();
            // Each step stores its level and then raises the local copy, so one call can fire
            // several steps in order. Example: 10 requests, a daily count of 1 and stored level 0
            // fire steps 1, 2 and 3 and leave 3 stored.
            if (todayRequests >= 5 && todayDailyCount >= 1 && savedDailyValue < 1) {
                saveDailyValue(1);
                String adKey = StringResolver.resolve("");
                // For a package matched by isAllowedPackage, the same step sends a different event
                // key.
                if (isAllowedPackage()) {
                    adKey = StringResolver.resolve("");
                }
                if (AdPlugIn.getIsUseFiA() && isSupported()) {
                    AdPlugIn.firebaseEvent(StringResolver.resolve("") + adKey);
                }
                // TG events for these steps are only sent within four days of the saved timestamp.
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
                // From step 3 on, galdeliaEvent also receives the event, but only when the
                // 30-minute cooldown has expired, the trial window is open and the region matches.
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

            // Step 4 needs 15 requests and a daily count of at least 2; step 5 below needs 20
            // requests and a count of at least 3.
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
        // The request count is published on every call, including calls with fewer than five
        // requests.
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
        loadingViewTimeoutMs = 30 * 1000;
        // Together with the 30-second overlay timeout set just above, this marks an ad as on
        // screen; the dismiss and close paths clear the GA flag again.
        if (AdPlugIn.getIsUseGA()) {
            AdPlugIn.setIsGASNoEnd(true);
        }
        notifyAdShown();
    }

    /**
     * Runs on every interstitial click. It raises and reports the lifetime click counter, raises
     * today's click count and runs the same five-step ladder as reportDailyEvents, runs a separate
     * two-level click ladder, and finally notifies AdPlugIn and the host.
     */
    private void reportSessionEvents() {
        int adTotalCount = incrementInterstitialClickCount();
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
        // The returned value is today's click count including this click; the ladder compares it
        // with the request count read next.
        int dailyTotalCount = incrementDailyCount();
        int saveDailyCount = getTodayRequests();
        int savedDailyEventValue = getTodayTotal();

        // Steps are ordered and each raises the local stored value, so with 8 requests and the
        // first click of the day steps 1 and 2 both fire in this one call.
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

        // Second ladder on clicks alone: level 1 at 3 to 5 clicks, level 2 from 6 on. It is an
        // if-else, so at most one level is recorded per call.
        int savedRoas = getSavedDailyCount();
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
        // AdPlugIn is informed of the click before the host callback runs.
        AdPlugIn.addInterClickAutoSend();
        Log.d(logTag, StringResolver.resolve(""));
        notifyAdClicked();
    }

    /**
     * Runs when a MoPub interstitial is dismissed. It counts and reports the close, restarts the
     * interval, refreshes both readiness caches, settles a pending rewarded flag and tells the
     * host the ad is hidden.
     */
    private void reportInterstitialDismissed() {
        Log.d(logTag, StringResolver.resolve(""));
        int savedShowCount = incrementInterstitialCloseCount();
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

        // lastAdClosedTime lets the 100 ms poll thread hide the overlay half a second later;
        // lastRequestTime restarts the interval that checkReady enforces before the next
        // interstitial.
        lastAdClosedTime = System.currentTimeMillis();
        lastRequestTime = System.currentTimeMillis();
        if( AdPlugIn.getIsUseGA() )AdPlugIn.setIsGASNoEnd( false );

        refreshInterstitialStatus();
        refreshRewardedStates();
        // If a rewarded video is still flagged as showing when this dismiss arrives, it is settled
        // as finished with an empty info string, and the rewarded manager's play status is reset.
        if (showingRewardedVideo) {
            showingRewardedVideo = false;
            notifyRewardFinished("");
            notifyAudioFinish();
            MoPubRewardedVideoManager.resetPlayStatus();
        }
        notifyAdHidden();
    }

    /**
     * Same pattern as refreshRewardedStates, using isReady on each MoPubInterstitial; it is
     * skipped until an interstitial init has created the maps.
     */
    private void refreshInterstitialStatus() {
        if (interstitialsByKey == null || interstitialReadyByKey == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for(Map.Entry<String, MoPubInterstitial> elem : interstitialsByKey.entrySet()){
                    if (elem.getValue().isReady()) {
                        interstitialReadyByKey.put(elem.getKey(),1);
                    } else {
                        interstitialReadyByKey.put(elem.getKey(),0);
                    }
                }
            }
        });
    }

    public static MoPubAdManager getInstance() {
        // The first call creates the instance; later calls return the same object.
        if (instance == null) {
            instance = new MoPubAdManager();
        }
        return instance;
    }

    // Disabled when the remote config value is 2
    private Boolean isConfigEnabled() {
        // The remote config value is read as a long, and only the value 2 disables the trial
        // window check.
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
        // Mode 0 here is Context.MODE_PRIVATE.
        SharedPreferences prefs = activity.getSharedPreferences(StringResolver.resolve(""), 0);
        // Example: a timestamp saved 3 days ago is 259,200,000 ms old, below the 345,600,000 ms
        // limit, so the answer is true; at 5 days it is false.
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

        // One resolved package counts as inside the region before any country lookup.
        if (activity.getApplicationContext().getPackageName().contentEquals(StringResolver.resolve(""))) {
            return true;
        }

        // The network-derived country comes first; an empty value falls back to the device
        // locale's country code before the comparison.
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
        SharedPreferences prefs = activity.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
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
        SharedPreferences prefs = activity.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
        // Seven days are 604,800,000 ms and four days 345,600,000 ms; both stay below the int
        // limit, so the multiplications do not overflow.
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

    /**
     * Lifetime counters without a date: each reads one int under a resolved key, adds 1, stores it
     * asynchronously and returns the new total.
     */
    private int incrementBannerLoadCount(){
        SharedPreferences prefs = activity.getSharedPreferences(
                StringResolver.resolve(""), Context.MODE_PRIVATE);
        int count = prefs.getInt(StringResolver.resolve(""), 0) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(StringResolver.resolve(""), count);
        editor.apply();
        return count;
    }
    private int incrementBannerClickCount() {
        SharedPreferences prefs = activity.getSharedPreferences(
                StringResolver.resolve(""), Context.MODE_PRIVATE);
        int count = prefs.getInt(StringResolver.resolve(""), 0) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(StringResolver.resolve(""), count);
        editor.apply();
        return count;
    }
    private int incrementInterstitialClickCount(){
        SharedPreferences prefs = activity.getSharedPreferences(
                StringResolver.resolve(""), Context.MODE_PRIVATE);
        int count = prefs.getInt(StringResolver.resolve(""), 0) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(StringResolver.resolve(""), count);
        editor.apply();
        return count;
    }
    private int incrementInterstitialCloseCount(){
        SharedPreferences prefs = activity.getSharedPreferences(
                StringResolver.resolve(""), Context.MODE_PRIVATE);
        int count = prefs.getInt(StringResolver.resolve(""), 0) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(StringResolver.resolve(""), count);
        editor.apply();
        return count;
    }
    // True once the per-unit back-off delay, picked by the failure count, has passed
    private Boolean isRewardedFetchAllowed(String adUnitId) {
        // The SDK's own fetch gate is checked first; a unit it refuses is skipped no matter how
        // long it has waited.
        if(!MoPubRewardedVideoManager.isCanFetch(adUnitId)){
            return false;
        }
        long currentTime = System.currentTimeMillis();
        // Only units registered by initRewardedVideos(keys, unitIds) have both entries; any other
        // unit is never fetched by this loop.
        if(!lastFetchTimes.containsKey(adUnitId) || !failCountByUnitId.containsKey(adUnitId)){
            return false;
        }

        // Example: three failures select 30000 ms. With lastFetchTimes at 0 after init, the first
        // check always passes.
        int delayIndex = failCountByUnitId.get(adUnitId);
        if(delayIndex >= delayIntervals.size()){
            delayIndex = delayIntervals.size() - 1;
            if(delayIndex < 0){
                delayIndex = 0;
            }
        }
        int delay = delayIntervals.get(delayIndex);

        if(currentTime - lastFetchTimes.get(adUnitId) >= delay){
            return true;
        }
        return false;
    }
    private int incrementRetryCount(){
        SharedPreferences prefs = activity.getSharedPreferences(
                StringResolver.resolve(""), Context.MODE_PRIVATE);
        int count = prefs.getInt(StringResolver.resolve(""), 0) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(StringResolver.resolve(""), count);
        editor.apply();
        return count;
    }
    /**
     * Reports a rewarded video that ended with a reward; strInfo is passed unchanged to every host
     * type.
     */
    private void notifyRewardFinished(String strInfo){
        if( AdPlugIn.call_type == CallType.NATIVE){
            AdPlugIn.nativeFinishReward(strInfo);
        }else if( AdPlugIn.call_type == CallType.UNITY){
            UnityCallback callback = AdPlugIn.callbackinterfaceforunity;
            if(null != callback)
                callback.onFinishReward(strInfo);
            else
                Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
        }else if( AdPlugIn.call_type == CallType.JS){
            if(null != AdPlugIn.callbackinterfaceforjs && null != AdPlugIn.jssubscribemap){
                String subfinish = AdPlugIn.jssubscribemap.get(StringResolver.resolve(""));
                if(subfinish != null){
                    AdPlugIn.callbackinterfaceforjs.onFinishReward(subfinish, strInfo );
                }else{
                    Log.w(StringResolver.resolve(""), StringResolver.resolve(""));
                }
            }else
                Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
        }else{
            Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
        }
    }
    private int incrementRewardedCloseCount(){
        SharedPreferences prefs = activity.getSharedPreferences(
                StringResolver.resolve(""), Context.MODE_PRIVATE);
        int count = prefs.getInt(StringResolver.resolve(""), 0) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(StringResolver.resolve(""), count);
        editor.apply();
        return count;
    }
    /**
     * Reports a rewarded video that ended without a reward or failed to play, with the same
     * routing as notifyRewardFinished.
     */
    private void notifyRewardNotFinished(String strInfo){
        if( AdPlugIn.call_type == CallType.NATIVE){
            AdPlugIn.nativeNotFinishReward(strInfo);
        }else if( AdPlugIn.call_type == CallType.UNITY){
            UnityCallback callback = AdPlugIn.callbackinterfaceforunity;
            if(null != callback)
                callback.onNotFinishReward(strInfo);
            else
                Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
        }else if( AdPlugIn.call_type == CallType.JS){
            if(null != AdPlugIn.callbackinterfaceforjs && null != AdPlugIn.jssubscribemap){
                String subnotfinish = AdPlugIn.jssubscribemap.get(StringResolver.resolve(""));
                if(subnotfinish != null){
                    AdPlugIn.callbackinterfaceforjs.onNotFinishReward(subnotfinish, strInfo );
                }else{
                    Log.w(StringResolver.resolve(""), StringResolver.resolve(""));
                }
            }else
                Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
        }
        else{
            Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
        }
    }
    /**
     * Banners are null until createBanners runs. An empty keyword string is used to clear the
     * previous request's keywords.
     */
    private void setBannerKeywords(String keyword){
        if(bannerViews == null){
            return;
        }
        for(MoPubView v:bannerViews){
            v.setKeywords(keyword);
        }
    }
    /**
     * Marks the user in the TG ROI properties with one flag for each day threshold not yet passed.
     */
    private void reportRoiUserProperty(String strReportName){
        if(null==strReportName){
            return;
        }

        try {
            long iSecFirstUse = AdPlugIn.getFirstTimeSec();//sec
            // Network time is preferred; the value 0 means unknown, and the device clock is used
            // instead.
            long iSecCurrent = AdPlugIn.getRealNetUTCTimeSec();
            if(0 == iSecCurrent){
                Date date = new Date();
                iSecCurrent = date.getTime() / 1000;
            }

            String type = StringResolver.resolve("");
            String keyPrefix = type + strReportName + StringResolver.resolve("");
            long iDiffDays=0;
            if(0 != iSecFirstUse) {
                // Whole UTC days between first use and now. Example: first use at 90,000 s and now
                // 260,000 s give 3 minus 1, which is 2.
                iDiffDays = iSecCurrent / 86400 - iSecFirstUse  / 86400;
                // A negative difference means the clock is earlier than the first-use time, and
                // nothing is sent.
                if(iDiffDays < 0) {
                    return;
                }
            }


            JSONObject json = new JSONObject();
            // Example: a difference of 5 yields the tags 7, 11, 14 and so on up to 180, plus one
            // fixed tag, each written with the value 1 under the resolved prefix.
            Set<String> listSetDelays = getThresholdTags(iDiffDays);
            for(String strDelay : listSetDelays){
                json.put(keyPrefix+strDelay, 1);
            }

            AdPlugIn.addTGARoiUserProperties(json);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns 0 when the key has never been written; init uses it to restore the four rotation
     * cursors.
     */
    private int getStoredCount(String key){
        SharedPreferences prefs = activity.getSharedPreferences(
                StringResolver.resolve(""), Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }
    /**
     * Height in pixels for the host's layout: the first loaded banner's ad height when it is
     * known, else the first created banner's, else 50 dp. Example: a loaded banner reporting 90
     * returns dpToPx(90).
     */
    public int getBannerHeight(){
        if(null==loadedBannerViews){
            return DisplayUtil.dpToPx(activity, 50);
        }

        // A loaded banner with no height yet returns the default without looking at bannerViews.
        if(loadedBannerViews.size() > 0){
            if(loadedBannerViews.get(0).getAdHeight() > 0) {
                return DisplayUtil.dpToPx(activity, loadedBannerViews.get(0).getAdHeight());
            }else{
                return DisplayUtil.dpToPx(activity, 50);//default
            }
        }

        if(null==bannerViews){
            return DisplayUtil.dpToPx(activity, 50);
        }else if(bannerViews.size() > 0){
            if(bannerViews.get(0).getAdHeight() > 0){
                return DisplayUtil.dpToPx(activity, bannerViews.get(0).getAdHeight());
            }
        }

        return DisplayUtil.dpToPx(activity, 50);//default
    }

    /**
     * Removes and destroys every banner on the UI thread, then clears the list and the load
     * timestamp so a new set can load at once.
     */
    public void destroyBanners() {
        if(null == bannerViews){
            return;
        }
        if (bannerViews.size() > 0) {
            if(null != activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (MoPubView v : bannerViews) {
                            ((ViewGroup) v.getParent()).removeView(v);
                            v.destroy();
                        }
                        lastBannerLoadTime = 0;
                        bannerViews.clear();
                    }
                });
            }
        }
    }
    /**
     * Unit IDs of simple-path rewarded videos that reported loaded, oldest first.
     */
    private ArrayList<String> loadedRewardedVideos;
    /**
     * Banners created by createBanners, one per unit ID, in input order.
     */
    private ArrayList<MoPubView> bannerViews;
    /**
     * Banners that have loaded at least once, each view or unit ID recorded only once.
     */
    private ArrayList<MoPubView> loadedBannerViews;
    /**
     * Start of the last simple-path rewarded request; 0 allows a request immediately.
     */
    private long lastRewardedRequestTime;
    /**
     * Start of the last banner load round; loadBannerAds allows one round a minute unless a
     * failure resets it.
     */
    private long lastBannerLoadTime;
    /**
     * Keys made of a resolved prefix and an index for the flat interstitial list, parallel to
     * indexedInterstitialUnitIds.
     */
    private String[] indexedInterstitialKeys;
    /**
     * Keys for the flat rewarded list, parallel to adUnitIds.
     */
    private String[] indexedRewardedKeys;
    private Map<String, Integer> countsByKey;
    private ArrayList<String> unitIdList;
    /**
     * Guards initMoPub, so the SDK is initialized and its listeners registered only once per
     * manager.
     */
    private boolean moPubInitialized;
    private long bannerIntervalMs;
    /**
     * Time the native ad last loaded; hideAdView(int) measures the reuse window from it.
     */
    private long nativeLoadTime;
    /**
     * Per rewarded unit, the start of its last fetch, the base of the back-off in
     * isRewardedFetchAllowed.
     */
    private Map<String, Long> lastFetchTimes;
    /**
     * Per rewarded unit, consecutive load failures, choosing the back-off step.
     */
    private Map<String, Integer> failCountByUnitId;


    public void showInterstitial() {
        // Uses the configured interval. The int cast applies before the division, so 30000 ms
        // becomes 30 seconds.
        showInterstitial((int)interstitialIntervalMs/1000);
    }
    public String pickInterstitialGroupUnit() {
        return pickInterstitialGroupUnit((int)interstitialIntervalMs/1000);
    }


    public String pickInterstitialUnit() {
        // Without the PPS option the keys rotate round-robin, all but the last, and the cursor is
        // saved; with it, the ready unit with the highest recorded publisher revenue is shown.
        // Either way the shown key is returned, or an empty string.
        if(!AdPlugIn.getIsUsePPS()){
            if(indexedInterstitialKeys==null){
                return "";
            }
            int keyCount;
            int nextIndex;
            String key;
            keyCount=indexedInterstitialKeys.length;
            // A stored cursor on the last key is moved to 0, since the last key never takes part
            // in the rotation.
            if(interstitialKeyCursor == keyCount-1)
                interstitialKeyCursor = 0;
            nextIndex=interstitialKeyCursor;
            if(0 < keyCount && nextIndex < keyCount){
                // rotate through all but the last unit, which is tried last as a fallback
                do{
                    key = indexedInterstitialKeys[nextIndex];
                    nextIndex += 1;
                    // Example with four keys and cursor 1: tries keys 1 and 2, wraps to 0, tries
                    // it and stops on reaching 1 again; key 3 is tried only after that.
                    if(nextIndex >= keyCount-1)
                        nextIndex = 0;
                    if(checkReady(key)){
                        // The cursor is saved one past the shown key, so the next call starts with
                        // the following unit.
                        interstitialKeyCursor = nextIndex;
                        saveIntPref(interstitialKeyCursorPref, interstitialKeyCursor);
                        Log.d(logTag, StringResolver.resolve("") + key);
                        showByKey(key);
                        return key;
                    }
                }while(nextIndex != interstitialKeyCursor);

                // With a single key the loop and this fallback test the same key.
                key= indexedInterstitialKeys[keyCount-1];
                if(checkReady(key)){
                    Log.d(logTag, StringResolver.resolve("") + key);
                    showByKey(key);
                    return key;
                }
                Log.e(logTag, StringResolver.resolve(""));
            }
            return "";
        }else{
            if(indexedInterstitialKeys==null){
                return "";
            }
            String[] unitIds = indexedInterstitialUnitIds;
            if(unitIds==null || indexedInterstitialKeys.length != unitIds.length){
                return "";
            }

            // pick the ready unit with the highest publisher revenue
            int keyCount = indexedInterstitialKeys.length;
            int maxIndex = -1;
            // Starts at 0.0, so a ready unit without price data stays the choice only until a
            // ready unit with positive revenue appears, and equal revenues keep the earlier unit.
            // Example: ready units 0 at 0.002 and 2 at 0.005 choose index 2.
            Double maxPPS = 0.0;
            for (int i = 0; i < keyCount; i++) {
                if(!checkReady(indexedInterstitialKeys[i])){
                    continue;
                }
                if (-1 == maxIndex) {
                    maxIndex = i;
                }
                String unitId = unitIds[i];
                HashMap<String, ImpressionData> adPrices = AdLoader.getMapAdPrice();
                if(null == adPrices){
                    continue;
                }
                ImpressionData impressionData = adPrices.get(unitId);
                if(null == impressionData){
                    continue;
                }
                Double dRevenue = impressionData.getPublisherRevenue();
                if(maxPPS < dRevenue){
                    maxPPS = dRevenue;
                    maxIndex = i;
                }
            }

            if(-1 == maxIndex){
                Log.d(logTag, StringResolver.resolve(""));
                return "";
            }

            String bestKey = indexedInterstitialKeys[maxIndex];
            Log.d(logTag, StringResolver.resolve("") + bestKey);
            showByKey(bestKey);
            return bestKey;
        }
    }
    private ArrayList<ArrayList<String>> rewardedUnitGroups;
    private Map<ArrayList<String>, Integer> rewardedGroupCursors;
    private final ArrayList<Integer> delayIntervals;
    public Boolean hasReadyInterstitial() {

        return hasReadyInterstitial((int)interstitialIntervalMs/1000);
    }
    public Boolean hasReadyGroupUnit() {

        if(null==placementGroups){
            return false;
        }

        for(ArrayList<String> adGroup:placementGroups ){
            for(String key:adGroup){
                if(checkReady(key)){
                    return true;
                }
            }
        }
        return false;
    }
    public Boolean hasReadyUnit() {

        if(null==indexedInterstitialKeys){
            return false;
        }else{
            for(String key: indexedInterstitialKeys){
                if(checkReady(key)){
                    return true;
                }
            }
            return false;
        }
    }
    /**
     * Refills the simple interstitial list: drops queued ads that stopped being ready, then loads
     * every interstitial in interstitialList, unless one is still ready or a round started less
     * than a minute ago.
     */
    public void loadInterstitials() {
        Boolean hasLoaded = false;
        Boolean hasReady = false;
        if(loadedInterstitials == null || interstitialList==null){
            return;
        }
        hasLoaded = loadedInterstitials.size() > 0;
        if(hasLoaded) {
            while (loadedInterstitials.size() > 0) {
                if (loadedInterstitials.get(0).isReady()) {
                    hasReady = true;
                    break;
                } else {
                    // Dropping an expired ad clears the throttle, so the reload below can start
                    // immediately.
                    interstitialRetryTime = 0;
                    //delete
                    loadedInterstitials.remove(0);
                }
            }
        }
        // Example: a round started 20 s ago blocks the call; failure callbacks also reset
        // interstitialRetryTime to 0, which lifts the block.
        if(interstitialRetryTime!=0 && System.currentTimeMillis()-interstitialRetryTime< 60000){
            return;
        }
        if(hasLoaded && hasReady){
            return;
        }
        interstitialRetryTime=System.currentTimeMillis();

        // One load per interstitial is posted to the UI thread; the ones that load join
        // loadedInterstitials through their listener.
        for(final MoPubInterstitial interstitial: interstitialList){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interstitial.load();
                }
            });
        }
    }
    private long interstitialRetryTime;
    /**
     * Loads every simple-path rewarded unit at most once a minute and only when none is ready;
     * failures and shows reset the timestamp so the next call can request at once.
     */
    public void loadRewardedVideos() {
        if(unitIdList==null){
            return;
        }
        if(lastRewardedRequestTime==0 || System.currentTimeMillis()-lastRewardedRequestTime >= 60000) {
            if(!hasReadyRewardedVideo()) {
                lastRewardedRequestTime = System.currentTimeMillis();
                for (final String unitId : unitIdList) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MoPubRewardedVideos.loadRewardedVideo(unitId);
                        }
                    });
                }
            }

        }
    }
    public Boolean hasReadyRewardedVideo() {
        // Discards head entries whose unit no longer has a video, clearing the request time each
        // time so loadRewardedVideos may refill immediately.
        if(loadedRewardedVideos == null){
            return false;
        }
        if(loadedRewardedVideos.size() > 0){
            while(loadedRewardedVideos.size() > 0) {
                if (MoPubRewardedVideos.hasRewardedVideo(loadedRewardedVideos.get(0))) {
                    return true;
                } else {
                    lastRewardedRequestTime = 0;
                    //delete
                    loadedRewardedVideos.remove(0);
                }
            }
        }
        return false;
    }
    public Boolean hasReadyRewardedGroupUnit() {
        // True when any key of any rewarded group reports ready from the cache; each check also
        // queues a refresh of that key.
        if(null== rewardedKeyGroups){
            return false;
        }

        for(ArrayList<String> adGroup: rewardedKeyGroups ){
            for(String key:adGroup){
                if(isRewardReady(key)){
                    return true;
                }
            }
        }
        return false;

    }
    public Boolean hasReadyRewardedUnit() {
        if(null==indexedRewardedKeys){
            return false;
        }else{
            for(String key:indexedRewardedKeys){
                if(isRewardReady(key)){
                    return true;
                }
            }
            return false;
        }
    }

    // Compares the revenue of ready units with per-country thresholds from the remote config
    public boolean isRevenueAboveThreshold(){
        // Reads a per-country price list from remote config; an empty value means there is no
        // threshold, and the answer is false.
        String strCfgThresholdPrice = AdPlugIn.getFrieBaseCfgString(StringResolver.resolve(""));
        if(strCfgThresholdPrice.isEmpty()){
            return false;
        }

        try {
            JSONObject jsonSThresholdPrice = new JSONObject();
            // The config is split into entries, and each entry into a country and a price; a
            // single malformed entry makes the whole check false.
            String[] contryPrices = strCfgThresholdPrice.split(StringResolver.resolve(""));
            for (String contryPrice : contryPrices) {
                String[] keyValues = contryPrice.split(StringResolver.resolve(""));
                if (2 != keyValues.length) {

                    Log.e(logTag, StringResolver.resolve(""));
                    return false;
                }
                jsonSThresholdPrice.put(keyValues[0],Double.valueOf(keyValues[1]));
            }

            if(indexedRewardedKeys == null || adUnitIds == null){
                return false;
            }
            if(indexedRewardedKeys.length != adUnitIds.length){
                return false;
            }

            {
                int unitIdLen = adUnitIds.length;
                HashMap<String, ImpressionData> adPrices = AdLoader.getMapAdPrice();
                if (null == adPrices) {
                    return false;
                }
                for (int i = 0; i < unitIdLen; i++) {
                    if (!isRewardReady(indexedRewardedKeys[i])) {
                        continue;
                    }
                    ImpressionData pAppFromUnitId = adPrices.get(adUnitIds[i]);
                    if(null == pAppFromUnitId){
                        continue;
                    }
                    // Country codes are matched in upper case. Revenue is multiplied by 1000
                    // before the comparison; example: 0.004 becomes 4.0, which beats a threshold
                    // of 3.5.
                    if(jsonSThresholdPrice.has(pAppFromUnitId.getCountry().toUpperCase())){
                        Double dThresholdPrice = (Double) jsonSThresholdPrice.get(pAppFromUnitId.getCountry().toUpperCase());
                        if( (pAppFromUnitId.getPublisherRevenue()*1000)  >  dThresholdPrice){
                            return true;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }


        return false;
    }
    public void showRewardedVideo() {
        // Simple-path show: takes the oldest loaded rewarded unit after confirming it still has a
        // video.
        if (!hasReadyRewardedVideo()) {
            Log.e(logTag, StringResolver.resolve(""));
            return;
        }
        Log.d(logTag, StringResolver.resolve(""));
        // Posted to AdPlugin.handler. The flag is set before showing so that the later close is
        // handled as a rewarded one.
        AdPlugin.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    showingRewardedVideo = true;
                    MoPubRewardedVideos.showRewardedVideo(loadedRewardedVideos.get(0));
                    // The unit is removed once shown and the request timestamp cleared, so
                    // loadRewardedVideos can request a replacement at once.
                    lastRewardedRequestTime = 0;
                    //delete
                    loadedRewardedVideos.remove(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
   

    /**
     * Next position to load within each interstitial group; the per-second loop advances it and
     * wraps to 0 after the last unit.
     */
    private Map<ArrayList<MoPubInterstitial>, Long> groupCounts;
    /**
     * True while a group's load is in flight; the loop skips such groups until the load callbacks
     * clear the flag.
     */
    private Map<ArrayList<MoPubInterstitial>, Boolean> groupBlocked;
    /**
     * Failures of the last unit of each group, counting passes that failed entirely; the value
     * selects the retryIntervals step.
     */
    private Map<ArrayList<MoPubInterstitial>, Integer> groupFailCounts;



    // Ad unit management
    private View adView;


    // Ad groups
    int rewardedGroupCursor;

    // Reward tracking
    private boolean rewardGranted;

    /**
     * Set by markResumeTime; reportSessionTime measures the current session from it.
     */
    private long resumeTimeMillis;
    /**
     * In-memory call count for recordSessionStart, reset after every second call.
     */
    private int sessionStartCount;
    /**
     * Loads posted by the latest pass of the keyed interstitial loop, counted on the UI thread.
     */
    int interstitialLoadsStarted;
    int rotationIndex;

    // Persistence keys



    private Map<ArrayList<String>, Integer> groupAttempts;
    /**
     * Start of each rewarded group's current load pass.
     */
    private Map<ArrayList<String>, Long> groupLoadTime;

    // Time tracking

    private boolean adsDisabled;

    /**
     * Shows the next rewarded video in the ad group rotation.
     */
    public void showNextGroupAd() {
        if (rewardedKeyGroups == null) return;

        int totalGroups = rewardedKeyGroups.size();
        int nextIndex = rewardedGroupCursor;

        // A saved cursor beyond the current group count, for example after fewer groups were
        // configured, makes the call do nothing.
        if (totalGroups <= 0 || nextIndex >= totalGroups) {
            return;
        }

        // Example with three groups and cursor 2: checks group 2, then 0, then 1, stopping when
        // the index comes back to 2; within a group the first ready key wins.
        do {
            ArrayList<String> group = rewardedKeyGroups.get(nextIndex);
            nextIndex++;
            if (nextIndex >= totalGroups) {
                nextIndex = 0;
            }

            for (String key : group) {
                if (isRewardReady(key)) {
                    // The cursor is stored one past the group that supplied the ad.
                    rewardedGroupCursor = nextIndex;
                    saveIntPref(rewardedGroupCursorPref, rewardedGroupCursor);
                    Log.d(logTag, StringResolver.resolve("") + key);
                    showRewardedVideo(key);
                    return;
                }
            }
        } while (nextIndex != rewardedGroupCursor);

        Log.e(logTag, StringResolver.resolve(""));
    }

    /**
     * Shows a rewarded video, picked by revenue data or round-robin.
     */
    public void showBestRewardedVideo() {
        // Revenue-based selection when PPS or RVHP is enabled
        if (AdPlugIn.getIsUsePPS() || AdPlugIn.getIsUseRVHP()) {
            // Revenue choice needs the keys and unit IDs to line up index by index; otherwise
            // nothing is shown.
            if (indexedRewardedKeys == null || adUnitIds == null || indexedRewardedKeys.length != adUnitIds.length) {
                return;
            }
            int bestIndex = -1;
            // Same rule as the interstitial revenue choice: the first ready unit by default,
            // replaced by any ready unit with strictly higher revenue.
            Double highestRPM = 0.0;
            for (int i = 0; i < adUnitIds.length; i++) {
                if (!isRewardReady(indexedRewardedKeys[i])) continue;
                if (-1 == bestIndex) {
                    bestIndex = i;
                }
                String adUnitId = adUnitIds[i];
                HashMap<String, ImpressionData> impressionDataMap = AdLoader.getMapAdPrice();
                if (impressionDataMap != null) {
                    ImpressionData impressionData = impressionDataMap.get(adUnitId);
                    if (impressionData != null && highestRPM < impressionData.getPublisherRevenue()) {
                        highestRPM = impressionData.getPublisherRevenue();
                        bestIndex = i;
                    }
                }
            }
            if (-1 == bestIndex) {
                Log.d(logTag, StringResolver.resolve(""));
            } else {
                String bestKey = indexedRewardedKeys[bestIndex];
                Log.d(logTag, StringResolver.resolve("") + bestKey);
                showRewardedVideo(bestKey);
            }
        } else {
            // Simple round-robin
            if (indexedRewardedKeys == null) return;
            int totalAds = indexedRewardedKeys.length;
            // Unlike the interstitial rotation, every rewarded key takes part here, with no
            // last-key fallback.
            int nextIndex = currentIndex;
            if (totalAds <= 0 || nextIndex >= totalAds) return;
            do {
                String adKey = indexedRewardedKeys[nextIndex];
                nextIndex++;
                if (nextIndex >= totalAds) {
                    nextIndex = 0;
                }
                if (isRewardReady(adKey)) {
                    currentIndex = nextIndex;
                    saveIntPref(currentIndexPref, currentIndex);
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
    public void setRewardedUnitIds(String[] adUnits) {
        // Keys are a resolved prefix plus the index; an empty array leaves the previous setup
        // unchanged.
        int total = adUnits.length;
        if (total > 0) {
            indexedRewardedKeys = new String[total];
            for (int i = 0; i < total; ++i) {
                String key = StringResolver.resolve("") + i;
                indexedRewardedKeys[i] = key;
            }
            // adUnitIds is kept for the revenue-based choices, which pair it with
            // indexedRewardedKeys by index.
            adUnitIds = adUnits;
            initRewardedVideos(indexedRewardedKeys, adUnits);
        }
    }

    /**
     * Initializes the rewarded video system with grouped ad units.
     */
    public synchronized void initRewardedVideoGroups(String[] groupedAdUnits) {
        // Sets up rewarded waterfall groups: each entry is split into unit IDs, each unit gets a
        // group-and-position key, a listener tracks load results, and a thread loads one unit of
        // each eligible group per second. The method is synchronized on the manager, as are the
        // loops that read these maps.
        if (keyToAdUnitId != null) {
            keyToAdUnitId.clear();
            rewardedReadyByKey.clear();
            groupAttempts.clear();
            groupLoadTime.clear();
            rewardedGroupCursors.clear();
            rewardedUnitGroups.clear();
        }
        rewardGranted = false;
        keyToAdUnitId = new HashMap<String, String>();
        rewardedReadyByKey = new HashMap<String, Integer>();
        groupAttempts = new HashMap<ArrayList<String>, Integer>();
        // keyGroupCounts becomes the same map as groupAttempts, so isLastInGroup and
        // addToGroupCount work on the counts that isGroupFetchAllowed checks.
        keyGroupCounts = groupAttempts;
        groupLoadTime = new HashMap<ArrayList<String>, Long>();
        rewardedGroupCursors = new HashMap<ArrayList<String>, Integer>();

        if (groupedAdUnits.length > 0) {
            // The first unit of the first group initializes the SDK; initMoPub ignores later
            // calls.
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

            // Groups are map keys through their unit lists, and ArrayList compares by content, so
            // two groups with identical units share one entry.
            groupAttempts.put(adUnitGroup, 0);
            groupLoadTime.put(adUnitGroup, 0L);
            rewardedGroupCursors.put(adUnitGroup, 0);

            rewardedUnitGroups.add(adUnitGroup);
            rewardedKeyGroups.add(keyGroup);
        }

        // Set up the rewarded video listener
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(String adUnit) {
                Log.d(StringResolver.resolve(""), StringResolver.resolve("") + adUnit);
                // A load resets the group's attempt count and restarts its pass at the first unit.
                setPlacementGroupCount(adUnit, 0);
                setRewardedGroupCursor(adUnit, 0);
                refreshRewardedStates();
            }

            @Override
            public void onRewardedVideoLoadFailure(String adUnit, MoPubErrorCode errorCode) {
                Log.e(StringResolver.resolve(""), StringResolver.resolve("") + adUnit + StringResolver.resolve("") + errorCode);
                // Only a failure of a group's last unit is counted, so the count reflects passes
                // through the whole group.
                if (isLastInGroup(adUnit)) {
                    addToGroupCount(adUnit, 1);
                }
            }

            @Override
            public void onRewardedVideoStarted(String videoPlacement) {
                Log.d(StringResolver.resolve(""), StringResolver.resolve("") + videoPlacement);
                // Once the video plays, the overlay is hidden at once; the longer timeout matters
                // only if the overlay is shown again.
                loadingViewTimeoutMs = 30000L;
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

                // Counts the click in a lifetime counter and a daily counter.
                incrementTotalCount();
                getDailyCount3();
                incrementDailyRewardedClickCount();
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
                // finishAdCycle reads this flag on close to choose between the finished and
                // not-finished report, then clears it.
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
                        // A pass runs only with a network and after the SDK has enabled ads; the
                        // overlay timeout check below runs on every pass.
                        if (AdPlugIn.isNetworkConnected() != 0 && adsEnabled) {
                            synchronized (MoPubAdManager.this) {
                                int groupCount = rewardedUnitGroups.size();
                                for (int i = 0; i < groupCount; i++) {
                                    final ArrayList<String> group = rewardedUnitGroups.get(i);
                                    if (isGroupFetchAllowed(group)) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A group from an earlier init is no longer in the
                                                // cursor map, so a load queued before a re-init is
                                                // dropped.
                                                if (!rewardedGroupCursors.containsKey(group)) {
                                                    return; // the group was dropped by a later init
                                                }
                                                int state = rewardedGroupCursors.get(group);
                                                // The pass start is stamped only at position 0, so
                                                // the back-off in isGroupFetchAllowed counts from
                                                // the start of a pass.
                                                if (state == 0) {
                                                    groupLoadTime.put(group, System.currentTimeMillis());
                                                }
                                                if (state >= group.size()) {
                                                    return;
                                                }
                                                MoPubRewardedVideos.loadRewardedVideo(group.get(state));
                                                // Example for three units: positions 0, 1 and 2 load
                                                // in turn, then the position wraps to 0.
                                                state++;
                                                if (state >= group.size()) {
                                                    rewardedGroupCursors.put(group, 0);
                                                } else {
                                                    rewardedGroupCursors.put(group, state);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                        // Hides the overlay once loadingViewTimeoutMs has passed since it
                        // appeared, for example 3000 ms when no ad started.
                        if (0L < loadingViewShownTime && System.currentTimeMillis() - loadingViewShownTime > loadingViewTimeoutMs) {
                            hideLoadingView();
                        }
                        // The thread never ends; each call of this method starts another one.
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
        // One timer thread per call: every 30 seconds it raises the daily and lifetime tick
        // counters and sends events at fixed milestones, and it stops after its 60th tick, 30
        // minutes after it started.
        new Thread() {
            @Override
            public void run() {
                int tickCount = 0;
                Boolean done = false;
                while (!done) {
                    try {
                        // An interrupt is only logged; the tick is still counted.
                        Thread.sleep(30000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ++tickCount;
                    int dailyTicks = incrementDailyTickCount();
                    int totalTicks = incrementTotalTickCount();

                    // Daily ticks 5 and 7 are 2.5 and 3.5 minutes of timer running today; as exact
                    // matches, each fires once per day.
                    if (5 == dailyTicks) {
                        String eventName = StringResolver.resolve("");
                        if (AdPlugIn.getIsUseTG() && isTGAReady() && isWithinOneWeek()) {
                            String fullEvent = StringResolver.resolve("") + eventName;
                            AdPlugIn.TGAAdEvent(fullEvent);
                        }
                        if (AdPlugIn.getIsUseFiA() && isSupported()) {
                            String fullEvent = StringResolver.resolve("") + eventName;
                            AdPlugIn.firebaseEvent(fullEvent);
                        }
                    } else if (7 == dailyTicks) {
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

                    // Lifetime ticks 120, 480 and 2400 equal 1, 4 and 20 hours; these TG events
                    // skip the one-week window check used by the daily ones.
                    if (120 == totalTicks) {
                        String eventName = StringResolver.resolve("");
                        if (AdPlugIn.getIsUseTG() && isTGAReady()) {
                            String fullEvent = StringResolver.resolve("") + eventName;
                            AdPlugIn.TGAAdEvent(fullEvent);
                        }
                        if (AdPlugIn.getIsUseFiA() && isSupported()) {
                            String fullEvent = StringResolver.resolve("") + eventName;
                            AdPlugIn.firebaseEvent(fullEvent);
                        }
                    } else if (480 == totalTicks) {
                        String eventName = StringResolver.resolve("");
                        if (AdPlugIn.getIsUseTG() && isTGAReady()) {
                            String fullEvent = StringResolver.resolve("") + eventName;
                            AdPlugIn.TGAAdEvent(fullEvent);
                        }
                        if (AdPlugIn.getIsUseFiA() && isSupported()) {
                            String fullEvent = StringResolver.resolve("") + eventName;
                            AdPlugIn.firebaseEvent(fullEvent);
                        }
                    } else if (2400 == totalTicks) {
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
                        // Ends the loop after the last milestone.
                        done = true;
                    }
                }
            }
        }.start();
    }

    /**
     * Reports an event, plus milestone events on the 3rd and 5th count.
     */
    public void reportSessionMilestones() {
        String eventName = StringResolver.resolve("");
        // The base event is sent on every call; TG receives it only within a week of the saved
        // timestamp.
        if (AdPlugIn.getIsUseTG() && isTGAReady() && isWithinOneWeek()) {
            String fullEvent = StringResolver.resolve("") + eventName;
            AdPlugIn.TGAAdEvent(fullEvent);
        }
        if (AdPlugIn.getIsUseFiA() && isSupported()) {
            String fullEvent = StringResolver.resolve("") + eventName;
            AdPlugIn.firebaseEvent(fullEvent);
        }

        int dailyCount = incrementDailySessionCount();
        // Exact matches, so the extra events fire only on the third and fifth call of the day.
        if (3 == dailyCount) {
            String day3Event = StringResolver.resolve("");
            if (AdPlugIn.getIsUseTG() && isTGAReady() && isWithinOneWeek()) {
                String fullEvent = StringResolver.resolve("") + day3Event;
                AdPlugIn.TGAAdEvent(fullEvent);
            }
            if (AdPlugIn.getIsUseFiA() && isSupported()) {
                String fullEvent = StringResolver.resolve("") + day3Event;
                AdPlugIn.firebaseEvent(fullEvent);
            }
        } else if (5 == dailyCount) {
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
        // sessionStartCount lives in memory and pairs calls within one process; launchCount is
        // persisted and counts across launches.
        sessionStartCount++;
        SharedPreferences prefs = activity.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
        String key = StringResolver.resolve("");
        int launchCount = prefs.getInt(key, 0) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, launchCount);
        editor.apply();

        // Every second call sends one event to Facebook and Firebase and restarts the pair count.
        if (2 == sessionStartCount) {
            sessionStartCount = 0;
            if (AdPlugIn.getIsUseF()) {
                String eventName = StringResolver.resolve("");
                AdPlugIn.facebookLogEvent(eventName);
            }
            if (AdPlugIn.getIsUseFiA()) {
                AdPlugIn.firebaseEvent(StringResolver.resolve(""));
            }
        }
        // The first and the seventh recorded launch each send their own events; galdeliaEvent
        // additionally needs the 30-minute cooldown to have expired.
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
        // Adds the launch to the daily statistics as event type 8.
        recordStat(8);
    }

    public void markResumeTime() {
        resumeTimeMillis = System.currentTimeMillis();
    }
	private String[] interstitialUnitIds;
	private String[] interstitialGroupUnitIds;
	private RelativeLayout bannerLayout;
	private String currentAdUnitId;
	private String[] interstitialKeys;
	private Map<String, Integer> interstitialRetriesByKey;
	private Map<MoPubInterstitial, Long> interstitialLoadTimes;
	private Map<MoPubInterstitial, Integer> interstitialRetryCounts;
	private long lastInterstitialLoadTime;
	private long lastInterstitialShowTime;
	private Map<ArrayList<MoPubInterstitial>, Long> interstitialGroupLoadTimes;
	/**
	 * Group counts read by isLastInGroup(String) and addToGroupCount; after
	 * initRewardedVideoGroups it is the same map as groupAttempts.
	 */
	private Map<ArrayList<String>, Integer> keyGroupCounts;
	/**
	 * Same list object as placementGroups, set in the constructor.
	 */
	private ArrayList<ArrayList<String>> interstitialKeyGroups;
	final String eventTag;
	private ArrayList<ArrayList<String>> activeKeyGroups;
	private String currentKey;
	/**
	 * Time of init(Activity), the base for the total time reported by reportSessionTime.
	 */
	private long firstStartMillis;
	
    public void reportSessionTime() {
		// Sends two durations in seconds: since markResumeTime and since init. Calls less than a
		// second after the resume mark send nothing, because the integer division gives 0.
		long timeSinceCurrentFetch = (System.currentTimeMillis() - resumeTimeMillis) / 1000L;
		if (timeSinceCurrentFetch > 0L) {
			long timeSinceFirstStart = (System.currentTimeMillis() - firstStartMillis) / 1000L;
			String eventSuffix = StringResolver.resolve("");
			if (AdPlugIn.getIsUseFiA() && isSupported()) {
				Bundle bundle = new Bundle();
				bundle.putLong(StringResolver.resolve(""), timeSinceCurrentFetch);
				bundle.putLong(StringResolver.resolve(""), timeSinceFirstStart);
				AdPlugIn.firebaseEvent(StringResolver.resolve("") + eventSuffix, bundle);
			}
			// TG gets the same two values as a JSON payload, within four days of the saved
			// timestamp.
			if (AdPlugIn.getIsUseTG() && isTGAReady() && isWithinFourDays()) {
				JSONObject mPayload = new JSONObject();
				try {
					mPayload.put(StringResolver.resolve(""), timeSinceCurrentFetch);
					mPayload.put(StringResolver.resolve(""), timeSinceFirstStart);
					AdPlugIn.TGAAdEvent(StringResolver.resolve("") + eventSuffix, mPayload);
				} catch (JSONException e) {
	        		e.printStackTrace();
	        	}
			}
		}
    }
	
	// Sends the events stored for earlier days and removes them from the preferences
	public void sendStoredEvents() {
		try {
			// Network time in seconds, or the device clock when it is 0; the date is then
			// formatted in a resolved time zone.
			long timeMs = AdPlugIn.getRealNetUTCTimeSec();
			if (0 == timeMs) {
				timeMs = new Date().getTime() / 1000L;
			}
			Date today = new Date(timeMs * 1000L);
			SimpleDateFormat dateFormat = new SimpleDateFormat(StringResolver.resolve(""));
			dateFormat.setTimeZone(TimeZone.getTimeZone(StringResolver.resolve("")));
			String todayDateStr = dateFormat.format(today);
			SharedPreferences prefs = activity.getSharedPreferences(StringResolver.resolve(""),
				Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			Map<String, ?> daysMap = prefs.getAll();
			boolean editorNeedsApply = false;
			Set<String> daysSet = daysMap.keySet();
			Iterator<String> setIterator = daysSet.iterator();
			while (setIterator.hasNext()) {
				String keyString = setIterator.next();
				// Today's entry is still being filled, so it is left for a later call.
				if (todayDateStr.contentEquals(keyString)) {
					continue;
				}
				String dailySessions = (String) daysMap.get(keyString);
				if (dailySessions.isEmpty()) {
					continue;
				}
				// Keys are expected to hold year, month and day at fixed positions: characters 0
				// to 3, 5 to 6 and 8 to 9.
				int year = Integer.valueOf(keyString.substring(0, 4));
				int month = Integer.valueOf(keyString.substring(5, 7));
				int day = Integer.valueOf(keyString.substring(8, 10));
				// Local midnight of that date; adding the zone and DST offsets shifts it to
				// midnight UTC of the same date. Example: at UTC+2, local midnight is 22:00 UTC
				// the day before, and two hours later it is 00:00 UTC.
				Date keyDate = new Date(year - 1900, month - 1, day);
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(keyDate.getTime());
				calendar.add(Calendar.MILLISECOND,
					calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
				Date date = new Date(calendar.getTimeInMillis());
				// Each stored value is a JSON object whose members are JSON objects, the per-day
				// shape reportRoiEvent builds; every record is sent with the date above.
				JSONObject dailySessionsJson = new JSONObject(dailySessions);
				Iterator<String> sessionsIterator = dailySessionsJson.keys();
				while (sessionsIterator.hasNext()) {
					JSONObject session = dailySessionsJson.getJSONObject(sessionsIterator.next());
					AdPlugIn.TGAAdEventUTC(StringResolver.resolve(""), session, date);
				}
				// Removals are collected and applied once after the loop; an exception anywhere
				// ends the pass before that apply.
				editor.remove(keyString);
				editorNeedsApply = true;
			}
			if (editorNeedsApply) {
				editor.apply();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	public boolean hasLoadedBanners() {
		// True once any banner has loaded; loadBannerAds skips loading while this holds.
		if (loadedBannerViews == null) {
			return false;
		}
		return loadedBannerViews.size() > 0;
	}
	
	public void loadBannerAds() {
		if (bannerViews == null) {
			return;
		}
		// Example: a round started 40 s ago blocks the call; a banner failure resets the timestamp
		// to 0 and allows a new round at once.
		boolean isLoadedRecently = false;
		if (0 != lastBannerLoadTime) {
			isLoadedRecently = (System.currentTimeMillis() - lastBannerLoadTime < 60L * 1000L);
		}
		if (isLoadedRecently || hasLoadedBanners()) {
			return;
		}
		// The timestamp is set before the loads are posted, so a second call in the meantime is
		// also throttled.
		lastBannerLoadTime = System.currentTimeMillis();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (MoPubView bannerView : bannerViews) {
					bannerView.loadAd();
				}
			}
		});
	}

	public void showBanners() {
		Log.d(logTag, StringResolver.resolve(""));
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Checked on the UI thread, because createBanners can replace the list between
					// the post and the run.
					if (bannerViews == null) {
						return;
					}
					for (MoPubView bannerView : bannerViews) {
						bannerView.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	public void hideBanners() {
		if (bannerViews == null) {
			return;
		}
		if (bannerViews.size() <= 0) {
			return;
		}
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bannerViews == null) {
					return;
				}
				for (MoPubView bannerView : bannerViews) {
					bannerView.setVisibility(View.GONE);
				}
			}
		});
    }
	
	public int getDefaultBannerHeight() {
		// 90 dp on a tablet and 50 dp otherwise, converted to pixels.
		if (AdPlugIn.isPad(activity)) {
    		return DisplayUtil.dpToPx(activity, 90.0F);
    	}
		return DisplayUtil.dpToPx(activity, 50.0F);
    }
	
	private void initMoPub(String firstUnitId) {
		// Initializes the MoPub SDK once with the first unit ID it receives, then wires consent
		// handling and the impression listener that feeds reportRoiEvent.
		if (moPubInitialized) {
			return;
		}
		SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(firstUnitId);
		configBuilder.withLogLevel(MoPubLog.LogLevel.INFO);
		MoPub.initializeSdk(activity, configBuilder.build(), new SdkInitializationListener() {
			@Override
			public void onInitializationFinished() {
				// Ads are enabled two seconds after initialization finishes; every load loop waits
				// for this flag.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						adsEnabled = true;
					}
				}, 2000L);
				// && binds tighter than ||, so the own-dialog test mode takes this branch whatever
				// the consent manager says.
				if (personalInfoManager != null && personalInfoManager.shouldShowConsentDialog() ||
						AdPlugIn.getIsUseOwnGDPRDialogTestMode()) {
					// The host's own dialog receives flag true here; otherwise MoPub's dialog is
					// loaded and shown once ready.
					if (AdPlugIn.getIsUseOwnGDPRDialog()) {
						showConsentDialog(true);
					} else {
						personalInfoManager.loadConsentDialog(new ConsentDialogListener() {
						    @Override
						    public void onConsentDialogLoaded() {
						        if (personalInfoManager != null) {
						            personalInfoManager.showConsentDialog();
						        }
						    }
	
						    @Override
						    public void onConsentDialogLoadFailed(final MoPubErrorCode errorCode) {
						        Log.e(StringResolver.resolve(""),
							        StringResolver.resolve("")
						            + errorCode.toString());
						        // If the dialog cannot load, the current consent state is still
						        // passed on.
						        reportGdprConsent();
						    }
						});
					}
				} else {
					// No dialog is needed: the consent state is passed on, and a host-side dialog
					// is told with flag false.
					reportGdprConsent();
					if (AdPlugIn.getIsUseOwnGDPRDialog()) {
						showConsentDialog(false);
					}
				}
			}
		});
		// Read after initializeSdk is called; the completion callback above reads the field when
		// it runs.
		personalInfoManager = MoPub.getPersonalInformationManager();
		if (personalInfoManager != null) {
			ConsentStatusChangeListener consentStatusChangeListener = new ConsentStatusChangeListener() {
				@Override
				public void onConsentStateChange(
					ConsentStatus oldConsentStatus,
					ConsentStatus newConsentStatus,
					boolean canCollectPersonalInformation) {
					
					// Repeats the dialog decision every time consent changes, except that the
					// no-dialog branch does not call showConsentDialog.
					if (personalInfoManager != null && personalInfoManager.shouldShowConsentDialog() ||
							AdPlugIn.getIsUseOwnGDPRDialogTestMode()) {
						if (AdPlugIn.getIsUseOwnGDPRDialog()) {
							showConsentDialog(true);
						} else {
							personalInfoManager.loadConsentDialog(new ConsentDialogListener() {
							    @Override
							    public void onConsentDialogLoaded() {
							        if (personalInfoManager != null) {
							            personalInfoManager.showConsentDialog();
							        }
							    }
	
							    @Override
							    public void onConsentDialogLoadFailed(final MoPubErrorCode errorCode) {
							        Log.e(StringResolver.resolve(""),
								        StringResolver.resolve("")
							            + errorCode.toString());
							        reportGdprConsent();
							    }
							});
						}
					} else {
						reportGdprConsent();
					}
				}
			};
			personalInfoManager.subscribeConsentStatusChangeListener(consentStatusChangeListener);
		}
		ImpressionListener impressionListener = new ImpressionListener() {
			@Override
			public void onImpression(String adUnitId, ImpressionData impressionData) {
				if (impressionData != null) {
					JSONObject impressionObj = impressionData.getJsonRepresentation();
					// Every impression with data is passed as JSON to reportRoiEvent for revenue
					// tracking.
					reportRoiEvent(impressionObj);
				}
			}
		};
		ImpressionsEmitter.addListener(impressionListener);
		// Set last, after all listeners are registered.
		moPubInitialized = true;
	}
	
	public void initRewardedVideos(String[] adUnitIdStrings) {
		// Simple rewarded path: keeps the unit IDs in order, queues each unit that reports loaded,
		// and leaves loading to loadRewardedVideos. Its listener replaces any other rewarded
		// listener.
		if (unitIdList != null) {
			unitIdList.clear();
			loadedRewardedVideos.clear();
			lastRewardedRequestTime = 0L;
		}
		rewardGranted = false;
		unitIdList = new ArrayList<>();
		loadedRewardedVideos = new ArrayList<>();
		if (adUnitIdStrings.length > 0) {
			initMoPub(adUnitIdStrings[0]);
		}
		for (String unitIdString : adUnitIdStrings) {
			unitIdList.add(unitIdString);
		}
		MoPubRewardedVideoListener rewardedVideoListener = new MoPubRewardedVideoListener() {
			
    		@Override
    		public void onRewardedVideoStarted(String adUnitId) {
    			Log.d(StringResolver.resolve(""),
				StringResolver.resolve("") + adUnitId);
    			// This variant does not touch the loading overlay, since showRewardedVideo() never
    			// displays it.
    			if (AdPlugIn.getIsUseGA()) {
    				AdPlugIn.setIsGASNoEnd(true);
    			}
    			notifyAdShown();	
    			notifyAudioStart();
    		}

            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {
        		Log.d(StringResolver.resolve(""),
				StringResolver.resolve("") + adUnitId);
            	// Each successful load appends the unit; hasReadyRewardedVideo later drops entries
            	// that no longer have a video.
            	loadedRewardedVideos.add(adUnitId);
            }

            @Override
            public void onRewardedVideoLoadFailure(String adUnitId,
                                                   MoPubErrorCode errorCode) {
            	Log.e(StringResolver.resolve(""),
				StringResolver.resolve("") +
				adUnitId +
				StringResolver.resolve("") +
				errorCode);
            	// Failure clears the request timestamp, so the next loadRewardedVideos call
            	// retries immediately.
            	lastRewardedRequestTime = 0L;
            }

            @Override
            public void onRewardedVideoPlaybackError(String adUnitId,
                                                     MoPubErrorCode errorCode) {
            	Log.e(StringResolver.resolve(""),
				StringResolver.resolve("") +
				adUnitId +
				StringResolver.resolve("") +
				errorCode);
            	lastRewardedRequestTime = 0L;
            	if (AdPlugIn.getIsUseGA()) {
    				AdPlugIn.setIsGASNoEnd(false);
    			}
            	notifyRewardNotFinished(adUnitId);
            	notifyAudioFinish();
            	notifyAdHidden();
            }

            @Override
            public void onRewardedVideoClicked(String adUnitId) {
              	Log.d(StringResolver.resolve(""),
				StringResolver.resolve("") +
				adUnitId);
          		incrementTotalCount();
          		getDailyCount3();
          		incrementDailyRewardedClickCount();
  				getDailyCount();
            }

            @Override
            public void onRewardedVideoClosed(String adUnitId) {
            	finishAdCycle(adUnitId);
            }

            @Override
            public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
                Log.d(StringResolver.resolve(""),
				StringResolver.resolve("") +
                reward.isSuccessful() +
				StringResolver.resolve("") +
				reward.getLabel() +
				StringResolver.resolve("") +
				reward.getAmount());
                rewardGranted = true;
            }
        };
		MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);
	}
	
	private void saveDailyRewardedLevel(int dailyCount) {
		// Stores today's rewarded-close level; finishAdCycle writes 1 or 2 here so each level is
		// recorded once per day.
		SimpleDateFormat df = new SimpleDateFormat(StringResolver.resolve(""));
		Date today = new Date();
		SharedPreferences prefs = activity.getSharedPreferences(StringResolver.resolve(""),
			Context.MODE_PRIVATE);
		String key = StringResolver.resolve("") + df.format(today);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, dailyCount);
		editor.apply();
	}

	public void setInterstitialUnitIds(String[] unitIds) {
		// Keys are a resolved prefix plus the index; the unit IDs are also kept in
		// indexedInterstitialUnitIds for the revenue-based choice.
		int length = unitIds.length;
		if (length > 0) {
			indexedInterstitialKeys = new String[length];
			for (int index = 0; index < length; index++) {
				String key = StringResolver.resolve("") + index;
				indexedInterstitialKeys[index] = key;
			}
			indexedInterstitialUnitIds = unitIds;
			initInterstitials(indexedInterstitialKeys, unitIds);
		}
	}
	
	private void saveDailyValue(int value) {
		// Stores the highest step of the daily event ladder reached today, so each step fires once
		// per day.
		SimpleDateFormat df = new SimpleDateFormat(StringResolver.resolve(""));
		Date today = new Date();
		SharedPreferences prefs = activity.getSharedPreferences(StringResolver.resolve(""),
			Context.MODE_PRIVATE);
		String key = StringResolver.resolve("") + df.format(today);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	// Each entry holds a group of unit ids; every unit gets a key built from its group and position
	public void setInterstitialUnitGroups(String[] unitGroups) {
		// interstitialKeyGroups is the same list as placementGroups, so this empties the groups
		// used by pickInterstitialGroupUnit before rebuilding them.
		interstitialKeyGroups.clear();
		int length = unitGroups.length;
		if (length > 0) {
			ArrayList<String> keys = new ArrayList<>();
			ArrayList<String> unitIds = new ArrayList<>();
			for (int groupIndex = 0; groupIndex < length; groupIndex++) {
				String[] groupUnitIds = unitGroups[groupIndex].split(StringResolver.resolve(""));
				int groupLength = groupUnitIds.length;
				ArrayList<String> groupKeys = new ArrayList<>();
				for (int unitIndex = 0; unitIndex < groupLength; unitIndex++) {
					String key = StringResolver.resolve("") + groupIndex
						+ StringResolver.resolve("") + unitIndex;
					keys.add(key);
					unitIds.add(groupUnitIds[unitIndex]);
					groupKeys.add(key);
				}
				interstitialKeyGroups.add(groupKeys);
			}
			// Loading uses the flat per-key setup; the groups only drive the rotation in
			// pickInterstitialGroupUnit.
			initInterstitials(keys.toArray(new String[keys.size()]),
				unitIds.toArray(new String[unitIds.size()]));
		}
	}

	private boolean isLastInGroup(String adUnitId) {
		// True when the unit is the final entry of a group in keyGroupCounts; before
		// initRewardedVideoGroups that map is empty and the answer is false.
		for (Map.Entry<ArrayList<String>, Integer> entry : keyGroupCounts.entrySet()) {
			ArrayList<String> groupUnitIds = entry.getKey();
			if (groupUnitIds.contains(adUnitId) && groupUnitIds.indexOf(adUnitId) == groupUnitIds.size() - 1) {
				return true;
			}
		}
		return false;
	}

	private void addToGroupCount(String adUnitId, int amount) {
		// Adds to the first group containing the unit; a unit listed in several groups only
		// updates the first one found.
		for (Map.Entry<ArrayList<String>, Integer> entry : keyGroupCounts.entrySet()) {
			if (entry.getKey().contains(adUnitId)) {
				entry.setValue(entry.getValue() + amount);
				break;
			}
		}
	}


    private Boolean analyticsEnabled;







    private Boolean flagV;








    public synchronized void initInterstitials(String[] params) {
        // Sets up interstitial waterfall groups: every unit becomes a MoPubInterstitial with a
        // group-and-position key, and a per-second thread loads one unit at a time per group. It
        // moves to the next unit after a failure and backs off after a whole group fails.
        interstitialGroups.clear();
        groupFailCounts.clear();
        if (interstitialsByKey != null) {
            interstitialsByKey.clear();
            interstitialReadyByKey.clear();
        }
        groupCounts.clear();
        groupBlocked.clear();
        this.interstitialsByKey = new HashMap<>();
        this.interstitialReadyByKey = new HashMap<>();
        // Starting the interval now means no interstitial passes checkReady until the configured
        // interval has elapsed after setup.
        this.lastRequestTime = System.currentTimeMillis();
        int paramCount = params.length;
        if (paramCount > 0) {
            // The first unit of the first entry initializes the SDK.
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
                    interstitialReadyByKey.put(key, 0);
                    adUnitKeys.add(key);
                    interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                        @Override
                        public void onInterstitialClicked(MoPubInterstitial interstitial) {
                            reportSessionEvents();
                        }

                        @Override
                        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                            reportInterstitialDismissed();
                        }

                        @Override
                        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode code) {
                            Log.e(StringResolver.resolve(""), StringResolver.resolve("") + code);
                            interstitialRetryTime = 0;
                            // Only a failure of the last unit raises the group's back-off step;
                            // failures of earlier units let the loop go straight on to the next
                            // unit.
                            if (isLastInGroup(interstitial)) {
                                addGroupFailCount(interstitial, 1);
                            }
                            // Unblocking lets the loop continue the pass on its next tick.
                            setGroupFlag(interstitial, false);
                            notifyFetchFailed();
                        }

                        @Override
                        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                            Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
                            // A load resets the back-off and restarts the pass at the first unit.
                            setGroupFailCount(interstitial, 0);
                            setGroupCount(interstitial, 0);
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
                groupFailCounts.put(interstitialList, 0);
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
                            synchronized (MoPubAdManager.this) {
                                int groupCount = interstitialGroups.size();
                                for (int i = 0; i < groupCount; i++) {
                                    final ArrayList<MoPubInterstitial> group = interstitialGroups.get(i);
                                    // isLoadAllowed also refuses groups whose load is still in
                                    // flight.
                                    if (isLoadAllowed(group)) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Groups replaced by a later init are gone from
                                                // groupCounts, so loads queued for them earlier are
                                                // ignored.
                                                if (!groupCounts.containsKey(group)) {
                                                    return; // the group was dropped by a later init
                                                }
                                                long count = groupCounts.get(group);
                                                if (0 == count) {
                                                    groupLoadTimes.put(group, System.currentTimeMillis());
                                                }
                                                // Example for group A, B, C: A loads and blocks the
                                                // group; if it fails the group unblocks and B loads
                                                // on the next tick, then C; after C the position
                                                // wraps to 0, and the next pass waits for the
                                                // retryIntervals step of the new fail count.
                                                if (count < group.size()) {
                                                    group.get((int) count).load();
                                                    // Blocked until this unit's load callback clears the
                                                    // flag.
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
                        }
                        if (0 < loadingViewShownTime &&
                                System.currentTimeMillis() - loadingViewShownTime > loadingViewTimeoutMs) {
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
                        // Checked every 100 ms, so the overlay disappears about half a second
                        // after an ad closes.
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
        // Lifetime counter under a resolved key, returning the new value.
        SharedPreferences prefs = activity.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
        int counter = prefs.getInt(StringResolver.resolve(""), 0);
        counter = counter + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(StringResolver.resolve(""), counter);
        editor.apply();
        return counter;
    }

    public void setBannerTimeout(long timeoutSeconds) {
        // Converts seconds to milliseconds.
        bannerIntervalMs = timeoutSeconds * 1000;
    }

    public Boolean isSupported() {
        return true;
    }

    private void showConsentDialog(Boolean flag) {
        // Asks the host to show its own consent dialog, passing 1 or 0 for the flag together with
        // the privacy policy and vendor list links from MoPub's consent data, or empty strings
        // when that data is missing.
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
                AdPlugIn.callbackinterfaceforunity.onShowGDPRDialog(value, currentPrivacyUrl, vendorListUrl);
            } else {
                Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
            }
        } else if (AdPlugIn.call_type == CallType.JS) {
            if (null != AdPlugIn.callbackinterfaceforjs) {
                if (null != AdPlugIn.jssubscribemap) {
                    String callbackName = AdPlugIn.jssubscribemap.get(StringResolver.resolve(""));
                    if (null != callbackName) {
                        // A JS host receives one message with the three values joined by resolved
                        // separators.
                        AdPlugIn.callbackinterfaceforjs.sendMessage(callbackName, value + StringResolver.resolve("") + currentPrivacyUrl + StringResolver.resolve("") + vendorListUrl);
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
        // Stores today's level of the click-only ladder in reportSessionEvents.
        SimpleDateFormat dateFormat = new SimpleDateFormat(StringResolver.resolve(""));
        Date currentDate = new Date();
        SharedPreferences prefs = activity.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
        String dateKey = StringResolver.resolve("") + dateFormat.format(currentDate);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(dateKey, count);
        editor.apply();
    }

    public void setRewardedUnitGroups(String[] adIds) {
        // Builds rewarded rotation groups but loads them through the flat per-unit setup; the
        // groups are only used by showNextGroupAd and hasReadyRewardedGroupUnit.
        rewardedKeyGroups.clear();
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
                rewardedKeyGroups.add(partIds);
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
        // Gates recordStat: while false, no daily statistics are collected.
        analyticsEnabled = consented;
    }

    public void hideAdView(int reuseSeconds) {
        if (null != adView) {
            // If the ad loaded less than reuseSeconds ago the view is only hidden, keeping the ad
            // for the next show; otherwise a shown view also releases the request gate so a new ad
            // can load. Example: reuseSeconds 60 and an ad loaded 20 s ago only hide.
            if (0 != nativeLoadTime && System.currentTimeMillis() - nativeLoadTime < reuseSeconds * 1000) {
                hideAdView();
            } else {
                adView.setVisibility(View.GONE);
                if (adViewShown) {
                    adViewShown = false;
                    flagV = false;
                    nativeRequestAllowed = true;
                }
            }
        }
    }

    public void markStageStart(int flag) {
        // Epoch seconds; recordStageTime measures the stage duration from here.
        stageStartSec = (System.currentTimeMillis()) / 1000;
    }

    private void recordDailyCount(int count) {
        // Stores today's tier, 1 to 3, from the request count in reportDailyEvents.
        SimpleDateFormat dateFormat = new SimpleDateFormat(StringResolver.resolve(""));
        Date currentDate = new Date();
        SharedPreferences prefs = activity.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
        String dateKey = StringResolver.resolve("") + dateFormat.format(currentDate);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(dateKey, count);
        editor.apply();
    }

    public void setTrackedStageBlock(int block) {
        trackedStageBlock = block;
    }

    public Boolean hasReadyGroupUnit(int timeoutSeconds) {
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
        // True only when a timestamp is stored and at least 1,800,000 ms (30 minutes) have passed;
        // unlike the window checks, a missing timestamp gives false.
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
        // Stored in milliseconds; callers pass seconds.
        interstitialIntervalMs = intervalSeconds * 1000;
    }

    public Boolean hasReadyInterstitial(int timeoutSeconds) {
        // Simple-list check: false while within timeoutSeconds of the last request even when an ad
        // is ready; otherwise drops non-ready ads from the head and reports whether one remains.
        // Example: timeout 30 and a show 10 s ago give false.
        if (loadedInterstitials == null) {
            return false;
        }
        Boolean hasAds = loadedInterstitials.size() > 0;
        if (hasAds) {
            if (lastRequestTime != 0) {
                if (System.currentTimeMillis() - lastRequestTime < timeoutSeconds * 1000) {
                    return false;
                }
            }
            while (loadedInterstitials.size() > 0) {
                if (loadedInterstitials.get(0).isReady()) {
                    return true;
                } else {
                    // Clearing the retry time lets loadInterstitials reload at once.
                    interstitialRetryTime = 0;
                    loadedInterstitials.remove(0);
                }
            }
            return false;
        }
        return false;
    }

    public void initBanners(final String[] params) {
        // Banners go to the bottom, since any position other than 0 does, and start visible, since
        // any mode other than 0 does.
        int position = 1;
        int mode = 1;
        createBanners(params, position, mode);
    }

    private void setRewardedGroupCursor(String adUnitId, int state) {
        // Sets the load position of the first rewarded group containing the unit.
        for (Map.Entry<ArrayList<String>, Integer> entry : rewardedGroupCursors.entrySet()) {
            ArrayList<String> groupUnitIds = entry.getKey();
            if (groupUnitIds.contains(adUnitId)) {
                entry.setValue(state);
                break;
            }
        }
    }

    public void createBanners(final String[] keys, int position, int mode) {

        // Creates one 50 dp banner per unit ID, each in its own full-screen layout added to the
        // activity: at the top when position is 0, else at the bottom, and hidden when mode is 0.
        // Earlier banners only leave the lists here; destroyBanners removes them from the screen.
        if (bannerViews != null) {
            lastBannerLoadTime = 0;
            loadedBannerViews.clear();
            bannerViews.clear();
        }

        bannerViews = new ArrayList<MoPubView>();
        loadedBannerViews = new ArrayList<MoPubView>();

        if (keys.length > 0) {
            // The first banner unit initializes the SDK if nothing has done so yet.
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
            // Brought to the front so views added earlier do not cover it.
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
                    int count = incrementBannerClickCount();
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
                    // Clearing the load time lets the next loadBannerAds call retry immediately.
                    lastBannerLoadTime = 0;
                    // A pending Amazon state triggers a new request; the old keywords are cleared
                    // first so they are not reused.
                    if (amazonBidState != 0) {
                        setBannerKeywords("");
                        loadAmazonBanner();
                        amazonBidState = 0;
                    }
                    notifyBannerFailed();
                }

                @Override
                public void onBannerLoaded(MoPubView banner) {
                    Log.d(StringResolver.resolve(""), StringResolver.resolve("") + banner.getAdWidth() + StringResolver.resolve("") + banner.getAdHeight());
                    boolean exists = false;
                    for (MoPubView view : loadedBannerViews) {
                        // A banner is recorded once, matched by the same view or the same unit ID.
                        if (view == banner || view.getAdUnitId() == banner.getAdUnitId()) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        loadedBannerViews.add(banner);
                    }
                    int count = incrementBannerLoadCount();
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
                    if (amazonBidState != 0) {
                        setBannerKeywords("");
                        loadAmazonBanner();
                        amazonBidState = 0;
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
                        // Polls once a second until there is a network and the SDK has enabled
                        // ads, then loads the banners once and ends; further rounds need explicit
                        // loadBannerAds calls.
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
    private Boolean analyticsEnabled2;
    private ArrayList<ArrayList<String>> unitGroups;
    private Map<MoPubInterstitial, Integer> failCountByInterstitial;


    public void showNextInterstitialUnit() {
        // Uses the configured interval.
        pickInterstitialUnit((int) interstitialIntervalMs / 1000);
    }

    public Boolean isFacebookEnabled() {
        return true;
    }

    public void setAdMobFallbackUnitId(String unitId) {
        // Can be set at any time: the keyed interstitial loop creates the fallback on its next
        // pass when none exists.
        this.admobFallbackUnitId = unitId;
    }

    public void recordStageTime(int stage) {
        try {
            if (this.activity == null) return;
            // 0 disables tracking.
            if (this.trackedStageBlock == 0) return;
            if (stage <= 0) return;
            StringResolver.resolve("");
            StringResolver.resolve("");
            StringResolver.resolve("");
            final int BLOCK_SIZE = 20;
            // Stages are grouped by 20: stage 25 gives block 1 and the label 21, a resolved
            // separator and 40.
            int block = stage / BLOCK_SIZE;
            final String blockRange = block * BLOCK_SIZE + 1 + StringResolver.resolve("") + (block + 1) * BLOCK_SIZE;
            final String trackedBlockRange = this.trackedStageBlock * BLOCK_SIZE + 1 + StringResolver.resolve("") + (this.trackedStageBlock + 1) * BLOCK_SIZE;
            // only record levels inside the active 20-level range
            if (trackedBlockRange.contentEquals(blockRange) == false) return;
            SharedPreferences sharedPref = this.activity.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            final String storedBlockRange = sharedPref.getString(StringResolver.resolve(""), "");
            String joined = sharedPref.getString(StringResolver.resolve(""), "");
            // Entering a different block restarts the stored list of times.
            if (storedBlockRange.contentEquals(blockRange) == false) {
                editor.putString(StringResolver.resolve(""), blockRange);
                joined = "";
            }
            List<String> times = new ArrayList<>();
            if (joined.isEmpty() == false) times = new ArrayList<>(Arrays.asList(joined.split(StringResolver.resolve(""))));
            // Seconds since markStageStart.
            long diff = (System.currentTimeMillis() / 1000) - this.stageStartSec;
            // The list is indexed by stage number minus one. Example: an empty list and stage 25
            // get 24 resolved placeholders and then the duration, which lands at position 24.
            if (times.size() >= stage) {
                times.set(stage - 1, diff + "");
            } else {
                // fill the skipped levels
                for (int i = 0, less = stage - times.size() - 1; i < less; i++) {
                    times.add(StringResolver.resolve(""));
                }

                times.add(diff + "");
            }
            joined = TextUtils.join(StringResolver.resolve(""), times);
            // The joined list and the block label go to Firebase and TG as user properties and are
            // then saved.
            if (AdPlugIn.getIsUseFiA()) {
                AdPlugIn.firebaseSetUserProperty(StringResolver.resolve(""), joined);
                AdPlugIn.firebaseSetUserProperty(StringResolver.resolve(""), blockRange);
            }
            if (AdPlugIn.getIsUseTG()) {
                JSONObject json = new JSONObject();
                json.put(StringResolver.resolve(""), joined);
                json.put(StringResolver.resolve(""), blockRange);
                AdPlugIn.setTGARoiAdUserProperties(json);
            }
            editor.putString(StringResolver.resolve(""), joined);
            editor.apply();
        } catch (Exception e) {
            // Any exception drops this record without a log.
            return;
        }
    }

    private void saveIntPref(String key, int value) {
        // Writes one int under the given key; used to persist the rotation cursors.
        SharedPreferences sharedPref = this.activity.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void showGoogleInterstitial() {
        if (admobInterstitial != null) {
            showingRewardedVideo = false;
            admobInterstitial.e();
        }
    }

    public Boolean isTGAReady() {
        return true;
    }

    public String pickInterstitialUnit(int timeoutSeconds) {
        // Same choice as pickInterstitialUnit() with an explicit interval in seconds; the show
        // goes through showByKeyWithin with that interval.
        if (AdPlugIn.getIsUsePPS() == false) {

            String selectedKey = "";
            if (indexedInterstitialKeys == null) return selectedKey;
            int len = indexedInterstitialKeys.length;
            // A cursor on the last key restarts at 0; the loop stops when it comes back to this
            // start index.
            int start = this.interstitialKeyCursor == len - 1 ? 0 : this.interstitialKeyCursor;
            if (len > 0 && start < len) {
                // round-robin over all but the last unit, which is the fallback
                int i = start;
                do {
                    String key = indexedInterstitialKeys[i];
                    i++;
                    // Wraps before the last key, which is kept as fallback. Example with three
                    // keys starting at 0: tries 0 and 1, then the index wraps to 0 and the loop
                    // ends.
                    if (i >= len - 1) i = 0;
                    if (checkReady(key, timeoutSeconds)) {
                        this.interstitialKeyCursor = i;
                        saveIntPref(this.interstitialKeyCursorPref, this.interstitialKeyCursor);
                        Log.d(logTag, StringResolver.resolve("") + key);
                        showByKeyWithin(key, timeoutSeconds);
                        return key;
                    }
                } while (i != start);
                String lastKey = indexedInterstitialKeys[len - 1];
                if (checkReady(lastKey, timeoutSeconds)) {
                    Log.d(logTag, StringResolver.resolve("") + lastKey);
                    showByKeyWithin(lastKey, timeoutSeconds);
                    return lastKey;
                }
                Log.e(logTag, StringResolver.resolve(""));
            }
            return selectedKey;
        } else {
            Double maxRevenue = 0.0;
            ImpressionData candidate = null;
            int selectedIndex = -1;
            if (indexedInterstitialKeys == null || indexedInterstitialUnitIds == null || indexedInterstitialKeys.length != indexedInterstitialUnitIds.length) {
                return "";
            }
            String selectedKey = "";
            int len = indexedInterstitialUnitIds.length;
            for (int i = 0; i < len; i++) {
                String key = indexedInterstitialKeys[i];
                if (checkReady(key, timeoutSeconds)) {
                    // default: first ready unit
                    if (-1 == selectedIndex) selectedIndex = i;

                    final String unitId = indexedInterstitialUnitIds[i];
                    HashMap<String, ImpressionData> mapAdPrice = AdLoader.getMapAdPrice();
                    if (mapAdPrice == null) continue;
                    ImpressionData item = mapAdPrice.get(unitId);
                    if (item == null) continue;
                    // Only strictly higher revenue replaces the current choice.
                    if (!(maxRevenue < item.getPublisherRevenue())) continue;
                    candidate = item;
                    maxRevenue = candidate.getPublisherRevenue();

                    selectedIndex = i;
                }
            }
            if (-1 == selectedIndex) {

                Log.d(logTag, StringResolver.resolve(""));
                return selectedKey;
            } else {
                selectedKey = indexedInterstitialKeys[selectedIndex];
                Log.d(logTag, StringResolver.resolve("") + selectedKey);
                showByKeyWithin(selectedKey, timeoutSeconds);
            }
            return selectedKey;
        }
    }

    public void hideAdView() {
        if (adView != null)
            adView.setVisibility(View.GONE);
    }

    public Boolean hasReadyUnit(int timeoutSeconds) {
        if (indexedInterstitialKeys == null) return false;
        for (String key : indexedInterstitialKeys) {
            if (checkReady(key, timeoutSeconds)) return true;
        }
        return false;
    }

    public void setStatusText(String text) {
        // Stores the text for an overlay built later and updates an existing label on the UI
        // thread.
        statusLabelText = text;
        if (statusLabel == null) return;
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (statusLabel != null) statusLabel.setText(text);
            }
        });
    }

    public int googleReadyState() {
        if (admobInterstitial != null) {
            return admobInterstitial.c() ? 1 : 0;
        }
        return 0;
    }

    public void loadInterstitials(String[] adUnitIds) {
        // Simple interstitial path: one MoPubInterstitial per unit ID, with a listener that queues
        // it once loaded; loading itself starts through loadInterstitials().
        if (this.interstitialList != null) {
            this.interstitialList.clear();
            this.loadedInterstitials.clear();
            this.interstitialRetryTime = 0L;
            this.lastRequestTime = 0;
        }
        if (adUnitIds.length > 0) {
            // init mp
            initMoPub(adUnitIds[0]);
        }
        // Stamping the request time means hasReadyInterstitial reports nothing until one interval
        // after setup.
        this.lastRequestTime = System.currentTimeMillis();
        this.interstitialList = new ArrayList<MoPubInterstitial>();
        this.loadedInterstitials = new ArrayList<MoPubInterstitial>();
        for (String id : adUnitIds) {
            MoPubInterstitial interstitial = new MoPubInterstitial(this.activity, id);
            this.interstitialList.add(interstitial);
            interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                    Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
                    // Queued in load order; showInterstitial always shows index 0.
                    loadedInterstitials.add(moPubInterstitial);
                    notifyFetchSuccess();
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
                    Log.e(StringResolver.resolve(""), StringResolver.resolve("") + moPubErrorCode);
                    // Lets the next loadInterstitials call retry without the one-minute wait.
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
                    reportInterstitialDismissed();
                }
            });
        }
    }

    private void finishAdCycle(String adUnitId) {
        // Handles a rewarded close: counts it, records and reports a daily level, reports the
        // lifetime close total, refreshes both caches and tells the host whether the reward was
        // earned.
        Log.d(logTag, StringResolver.resolve("") + adUnitId);
        int count = incrementDailyRewardedCloseCount();
        // Level 1 for 3 to 5 closes and level 2 from 6, each once per day; example: the third
        // close of the day fires level 1 and the sixth fires level 2.
        if (count >= 3) {
            Boolean permitted = false;
            int savedLevel = getDailyRewardedLevel();
            if (count < 6 && savedLevel < 1) {
                permitted = true;
                saveDailyRewardedLevel(1);
            } else if (count >= 6 && savedLevel < 2) {
                permitted = true;
                saveDailyRewardedLevel(2);
            }
            if (permitted) {
                String eventName = StringResolver.resolve("");
                if (isAllowedPackage()) {
                    eventName = StringResolver.resolve("");
                }
                // Facebook gets its own name from 6 closes on; the other services get the name
                // chosen here, which changes again when the count is 11 or more at the time a
                // level is recorded.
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
        count = incrementRewardedCloseCount();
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
        // A close while no rewarded video is flagged resets the last interstitial's play status.
        if (this.showingRewardedVideo == false && this.currentInterstitial != null) {
            this.currentInterstitial.resetPlayStatus();
        }
        refreshInterstitialStatus();
        refreshRewardedStates();
        this.showingRewardedVideo = false;
        if (AdPlugIn.getIsUseGA()) {
            AdPlugIn.setIsGASNoEnd(false);
        }
        // rewardGranted comes from onRewardedVideoCompleted; it is cleared right after so the next
        // video starts unrewarded.
        if (this.rewardGranted == false) notifyRewardNotFinished(adUnitId);
        else notifyRewardFinished(adUnitId);
        this.rewardGranted = false;
        notifyAudioFinish();
        this.notifyAdHidden();
    }

    private void setGroupCount(MoPubInterstitial moPubInterstitial, int value) {
        // Sets the load position of the first group containing the interstitial; 0 restarts its
        // pass.
        for (Map.Entry<ArrayList<MoPubInterstitial>, Long> entry : this.groupCounts.entrySet()) {
            if (entry.getKey().contains(moPubInterstitial)) {
                entry.setValue(Long.valueOf(value));
                break;
            }
        }
    }

    private void addGroupFailCount(MoPubInterstitial moPubInterstitial, int value) {
        // Adds to the fail count of the first group containing the interstitial.
        for (Map.Entry<ArrayList<MoPubInterstitial>, Integer> entry : this.groupFailCounts.entrySet()) {
            if (entry.getKey().contains(moPubInterstitial)) {
                entry.setValue(Integer.valueOf(entry.getValue().intValue() + value));
                break;
            }
        }
    }

    private void setGroupFailCount(MoPubInterstitial moPubInterstitial, int value) {
        for (Map.Entry<ArrayList<MoPubInterstitial>, Integer> entry : this.groupFailCounts.entrySet()) {
            if (entry.getKey().contains(moPubInterstitial)) {
                entry.setValue(value);
                break;
            }
        }
    }

    private void setPlacementGroupCount(String adUnitId, int value) {
        // Sets the attempt count of the first rewarded group containing the unit.
        for (Map.Entry<ArrayList<String>, Integer> entry : this.groupAttempts.entrySet()) {
            if (entry.getKey().contains(adUnitId)) {
                entry.setValue(value);
                break;
            }
        }
    }

    private Boolean isIntervalElapsed(MoPubInterstitial moPubInterstitial) {
        // Per-interstitial back-off: allowed when the SDK permits a fetch and the wait chosen by
        // the unit's fail count has passed since its last load started. Example: two failures need
        // 15000 ms; a unit not registered by initInterstitials(keys, unitIds) is never allowed.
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
        // True when the interstitial is the final entry of its group in groupFailCounts.
        for (Map.Entry<ArrayList<MoPubInterstitial>, Integer> entry : this.groupFailCounts.entrySet()) {
            ArrayList<MoPubInterstitial> list = entry.getKey();
            if (list.contains(element)) {
                final int offset = list.indexOf(element);
                if (offset == list.size() - 1) return true;
            }
        }
        return false;
    }

    public void showRewardedVideo(String adKey) {
        // The readiness check uses the cache; the show runs on AdPlugin.handler after the key is
        // resolved to a unit ID.
        if (isRewardReady(adKey) == false) {
            Log.e(logTag, StringResolver.resolve(""));
            return;
        }
        Log.d(logTag, StringResolver.resolve(""));
        AdPlugin.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String adUnitId = keyToAdUnitId.get(adKey);
                    if (adUnitId == null || adUnitId.isEmpty()) {
                        Log.e(StringResolver.resolve(""), StringResolver.resolve("") + adKey);
                        return;
                    }
                    showingRewardedVideo = true;
                    // The overlay covers the screen until onRewardedVideoStarted hides it, or for
                    // 3 seconds.
                    showLoadingView();
                    MoPubRewardedVideos.showRewardedVideo(adUnitId);
                    if (rewardedReadyByKey != null) {
                        // Marked not ready at once, so a repeated call cannot show the same video
                        // before the cache refreshes.
                        rewardedReadyByKey.put(adKey, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public String pickInterstitialGroupUnit(int timeoutSeconds) {
        // Rotates over interstitial groups from the saved adIndex, shows the first ready key of
        // the first group that has one, and saves the index one past that group. Example with
        // groups 0 to 2 and adIndex 1: checks 1, 2, 0.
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
                    if (checkReady(placement, timeoutSeconds)) {
                        adIndex = start;
                        saveIntPref(adIndexPref, adIndex);

                        Log.d(logTag, StringResolver.resolve("") + placement);
                        showByKeyWithin(placement, timeoutSeconds);

                        return placement;
                    }
                }
            } while (start != adIndex);

            Log.e(logTag, StringResolver.resolve(""));
        }
        return selectedPlacement;
    }

    public void showAdView() {
        // The native view is shown only after an ad has loaded; it stays hidden while loading.
        if (isNativeAdLoaded()) {
            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
                this.adViewShown = true;
            }
        }
    }

    private void setGroupFlag(MoPubInterstitial interstitial, boolean flag) {
        // Sets the in-flight flag of the first group containing the interstitial.
        for (Map.Entry<ArrayList<MoPubInterstitial>, Boolean> entry : this.groupBlocked.entrySet()) {
            if (entry.getKey().contains(interstitial)) {
                entry.setValue(flag);
                break;
            }
        }
    }











    private Boolean videoReady;

    public synchronized void initRewardedVideos(String[] keys, String[] unitIds) {
        // Flat rewarded setup used by setRewardedUnitIds and setRewardedUnitGroups: maps each key
        // to its unit, tracks failures and fetch times per unit, installs the rewarded listener
        // and starts a two-second load loop.
        if (this.keyToAdUnitId != null) {
            this.keyToAdUnitId.clear();
            this.rewardedReadyByKey.clear();
            this.failCountByUnitId.clear();
            this.lastFetchTimes.clear();
        }
        // The old maps are already cleared here, so a length mismatch leaves no unit registered
        // and starts no loop.
        if (unitIds.length != keys.length) { return; }
        this.rewardGranted = false;
        this.keyToAdUnitId = new HashMap<>();
        this.rewardedReadyByKey = new HashMap<>();
        this.failCountByUnitId = new HashMap<>();
        this.lastFetchTimes = new HashMap<>();
        if (unitIds.length > 0) {
            initMoPub(unitIds[0]);
        }

        for (int i = 0; i < unitIds.length; i++) {
            this.failCountByUnitId.put(unitIds[i], 0);
            this.lastFetchTimes.put(unitIds[i], 0L);
            this.keyToAdUnitId.put(keys[i], unitIds[i]);
        }
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoClicked(String adUnitId) {
                Log.d(StringResolver.resolve(""), StringResolver.resolve("") + adUnitId);
                MoPubAdManager.this.incrementTotalCount();
                MoPubAdManager.this.getDailyCount3();
                MoPubAdManager.this.incrementDailyRewardedClickCount();
                MoPubAdManager.this.getDailyCount();
            }

            @Override
            public void onRewardedVideoClosed(String adUnitId) {
                MoPubAdManager.this.finishAdCycle(adUnitId);
            }

            @Override
            public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
                Log.d(StringResolver.resolve(""), StringResolver.resolve("") + reward.isSuccessful() + StringResolver.resolve("") + reward.getLabel() + StringResolver.resolve("") + reward.getAmount());
                MoPubAdManager.this.rewardGranted = true;
            }

            @Override
            public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode moPubErrorCode) {
                Log.e(StringResolver.resolve(""), StringResolver.resolve("") + adUnitId + StringResolver.resolve("") + moPubErrorCode);
                if (MoPubAdManager.this.failCountByUnitId.containsKey(adUnitId)) {
                    // Each failure moves the unit one step up the back-off table used by
                    // isRewardedFetchAllowed.
                    MoPubAdManager.this.failCountByUnitId.put(adUnitId, (MoPubAdManager.this.failCountByUnitId.get(adUnitId)) + 1);
                }
            }

            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {
                Log.d(StringResolver.resolve(""), StringResolver.resolve("") + adUnitId);
                // A load clears the unit's back-off and refreshes the readiness cache.
                MoPubAdManager.this.failCountByUnitId.put(adUnitId, 0);
                MoPubAdManager.this.refreshRewardedStates();
            }

            @Override
            public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode moPubErrorCode) {
                Log.e(StringResolver.resolve(""), StringResolver.resolve("") + adUnitId + StringResolver.resolve("") + moPubErrorCode);
                MoPubAdManager.this.hideLoadingView();
                if (AdPlugIn.getIsUseGA()) {
                    AdPlugIn.setIsGASNoEnd(false);
                }
                MoPubAdManager.this.notifyRewardNotFinished(adUnitId);
                MoPubAdManager.this.notifyAudioFinish();
                MoPubAdManager.this.notifyAdHidden();
            }

            @Override
            public void onRewardedVideoStarted(String adUnitId) {
                Log.d(StringResolver.resolve(""), StringResolver.resolve("") + adUnitId);
                MoPubAdManager.this.loadingViewTimeoutMs = 30000;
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
                            synchronized (MoPubAdManager.this) {
                                Iterator<Map.Entry<String, String>> it = MoPubAdManager.this.keyToAdUnitId.entrySet().iterator();
                                // Counts only the loads queued in this pass.
                                MoPubAdManager.this.rewardedLoadsStarted=0;
                                while (it.hasNext()) {
                                    Map.Entry<String, String> entry = it.next();
                                    if (MoPubAdManager.this.isRewardedFetchAllowed(entry.getValue()).booleanValue()) {
                                        MoPubAdManager.this.activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The fetch time is stamped on the UI thread just
                                                // before the load, so the back-off counts from the
                                                // actual request.
                                                MoPubAdManager.this.lastFetchTimes.put(entry.getValue(), System.currentTimeMillis()) ;
                                                MoPubRewardedVideos.loadRewardedVideo(entry.getValue());
                                            }
                                        });
                                        MoPubAdManager.this.rewardedLoadsStarted++;
                                    }
                                }
                            }
                        }
                        if (0 < MoPubAdManager.this.loadingViewShownTime && System.currentTimeMillis() - MoPubAdManager.this.loadingViewShownTime > MoPubAdManager.this.loadingViewTimeoutMs) {
                            MoPubAdManager.this.hideLoadingView();
                        }
                        // Units are checked every two seconds.
                        sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    public synchronized void initInterstitials(String[] keys, String[] unitIds) {
        // Flat interstitial setup: one MoPubInterstitial per key with per-unit back-off, an
        // optional AdMob fallback, a five-second load loop and a 100 ms overlay watcher.
        if (this.interstitialsByKey != null) {
            this.interstitialsByKey.clear();
            this.interstitialReadyByKey.clear();
            this.failCountByInterstitial.clear();
            this.loadTimes.clear();
            this.lastRequestTime = 0;
        }
        // Mismatched arrays are rejected after the old maps were cleared.
        if (unitIds.length != keys.length) {
            Log.e(this.logTag, StringResolver.resolve(""));
            return;
        }
        if (unitIds.length > 0) {
            initMoPub(unitIds[0]);
        }
        this.lastRequestTime = System.currentTimeMillis();
        this.interstitialsByKey = new HashMap<>();
        this.interstitialReadyByKey = new HashMap<>();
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
                    MoPubAdManager.this.reportInterstitialDismissed();
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
                    Log.e(StringResolver.resolve(""), StringResolver.resolve("") + moPubErrorCode);
                    MoPubAdManager.this.interstitialRetryTime = 0;
                    // Each failure raises the unit's back-off step for isIntervalElapsed.
                    if (MoPubAdManager.this.failCountByInterstitial.containsKey(moPubInterstitial)) {
                        MoPubAdManager.this.failCountByInterstitial.put(moPubInterstitial, (MoPubAdManager.this.failCountByInterstitial.get(moPubInterstitial)) + 1);
                    }
                    MoPubAdManager.this.notifyFetchFailed();
                }

                @Override
                public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                    Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
                    MoPubAdManager.this.failCountByInterstitial.put(moPubInterstitial, 0);
                    MoPubAdManager.this.refreshInterstitialStatus();
                    MoPubAdManager.this.notifyFetchSuccess();
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
                    MoPubAdManager.this.reportDailyEvents();
                }
            });
        }
        // The fallback is created here only when setAdMobFallbackUnitId ran first; otherwise the
        // loop below creates it later.
        if (!(this.admobFallbackUnitId == null || this.admobFallbackUnitId.isEmpty())) {
            this.admobInterstitial = new InterstitialAd(this.activity);
            this.admobInterstitial.setAdUnitId(this.admobFallbackUnitId);
            this.admobInterstitial.setAdListener(new AdListener
                    () {
                @Override
                public void onAdClosed() {
                    Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
                    MoPubAdManager.this.lastAdClosedTime = System.currentTimeMillis();
                    MoPubAdManager.this.lastRequestTime = System.currentTimeMillis();
                    // Dropping the closed ad makes the loop build and load a new one on its next
                    // pass.
                    MoPubAdManager.this.admobInterstitial = null;
                    MoPubAdManager.this.notifyAdHidden();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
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
                    // An opened fallback keeps the overlay up to 30 seconds; the close path hides
                    // it half a second after closing.
                    MoPubAdManager.this.loadingViewTimeoutMs = 30000;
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
                        // Counts loads posted by this pass; the UI thread increments it as they
                        // run.
                        MoPubAdManager.this.interstitialLoadsStarted = 0;
                        if (AdPlugIn.isNetworkConnected() != 0 && MoPubAdManager.this.adsEnabled) {
                            synchronized (MoPubAdManager.this) {
                                for (Map.Entry<String, MoPubInterstitial> entry : MoPubAdManager.this.interstitialsByKey.entrySet()) {
                                    if (MoPubAdManager.this.isIntervalElapsed(entry.getValue()).booleanValue()) {
                                        MoPubAdManager.this.activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MoPubAdManager.this.loadTimes.put(entry.getValue(), System.currentTimeMillis());
                                                entry.getValue().load();
                                                MoPubAdManager.this.interstitialLoadsStarted++;
                                            }
                                        });

                                    }
                                }
                            }

                            if (MoPubAdManager.this.admobInterstitial != null) {
                                // The existing fallback is loaded only when neither c() nor d()
                                // returns true.
                                if (!MoPubAdManager.this.admobInterstitial.c() && !MoPubAdManager.this.admobInterstitial.d()) {
                                    MoPubAdManager.this.admobInterstitial.loadAd(new AdRequest.Builder().build());
                                }
                            } else if (!(MoPubAdManager.this.admobFallbackUnitId == null || MoPubAdManager.this.admobFallbackUnitId.isEmpty())) {
                                MoPubAdManager.this.admobInterstitial = new InterstitialAd(MoPubAdManager.this.activity);
                                MoPubAdManager.this.admobInterstitial.setAdUnitId(MoPubAdManager.this.admobFallbackUnitId);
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
                                    public void onAdFailedToLoad(int errorCode) {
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
                                        MoPubAdManager.this.loadingViewTimeoutMs = 30000;
                                        MoPubAdManager.this.notifyAdShown();
                                    }
                                });
                                MoPubAdManager.this.admobInterstitial.loadAd(new AdRequest.Builder().build());
                            }
                        }
                        if (0 < MoPubAdManager.this.loadingViewShownTime && System.currentTimeMillis() - MoPubAdManager.this.loadingViewShownTime > MoPubAdManager.this.loadingViewTimeoutMs) {
                            MoPubAdManager.this.hideLoadingView();
                        }
                        // Keyed interstitials and the fallback are checked every five seconds.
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
        // Answers from the cached flag and queues a refresh on the UI thread, so a change shows up
        // on a later call, not this one. Example: a video that has just loaded may still read 0
        // here unless the load listener already refreshed the cache.
        if (this.keyToAdUnitId == null || this.rewardedReadyByKey == null) {
            return false;
        }
        Boolean isReady = false;
        if (this.rewardedReadyByKey.containsKey(key)) {
            if (this.rewardedReadyByKey.get(key) != 0) {
                isReady = true;
            }
        }
        // Refreshes the cached state for the next call
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String unitId = MoPubAdManager.this.keyToAdUnitId.get(key);
                if (unitId != null && !unitId.isEmpty()) {
                    if (MoPubRewardedVideos.hasRewardedVideo(unitId)) {
                        MoPubAdManager.this.rewardedReadyByKey.put(key, 1);
                    } else {
                        MoPubAdManager.this.rewardedReadyByKey.put(key, 0);
                    }
                } else {
                    Log.e(StringResolver.resolve(""), StringResolver.resolve("") + key);
                }
            }
        });
        return isReady;
    }


    public Boolean isNativeAdLoaded() {
        return this.nativeLoaded;
    }

    public void loadAds(String appKey, String slotId) {
        initAdNetworks(appKey, slotId, false);
    }

    private Set<String> getThresholdTags(long value) {
        // Returns every day threshold not yet passed, plus one fixed tag. Example: 12 gives 14,
        // 18, 22, 26, 30, 45, 60, 90, 120, 150 and 180; 200 gives only the fixed tag. Set order is
        // not defined.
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
        // Rewarded group back-off: refused if the SDK refuses any unit; allowed at once when the
        // attempt count lies between 1 and size minus 1; otherwise allowed when the delay chosen
        // by the group's position has passed since its pass began. Example: position 1 needs 5000
        // ms.
        for (String unitId : group) {
            if (!MoPubRewardedVideoManager.isCanFetch(unitId)) {
                return false;
            }
        }
        // The group must have been registered by initRewardedVideoGroups for this lookup to find
        // it.
        long attempts = this.groupAttempts.get(group).intValue();
        if (attempts > 0L && attempts < group.size()) {
            return true;
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (this.groupLoadTime.containsKey(group) && this.rewardedGroupCursors.containsKey(group)) {
            Integer state = this.rewardedGroupCursors.get(group);
            // Past the last step the last delay is used
            Integer delayIndex = state.intValue() >= this.delayIntervals.size() ? Integer.valueOf(Math.max(0, this.delayIntervals.size() - 1)) : state;
            Integer delay = this.delayIntervals.get(delayIndex);
            if (currentTimeMillis - this.groupLoadTime.get(group).longValue() >= delay.intValue()) {
                return true;
            }
        }
        return false;
    }

    private boolean sdkInitialized;
    private Boolean nativeLoaded;
    int groupIndex;
    final String currentIndexKey;
    final String adIndexKey;
    int configValue;

    /**
     * Accumulates daily ad statistics in shared preferences and reports the
     * collected values once the stored date differs from today.
     */
    public void recordStat(int eventType) {
        try {
            if (this.activity == null) {
                return;
            }
            // Only collected after setConsentGiven(true).
            if (!this.analyticsEnabled) {
                return;
            }
            SharedPreferences sharedPreferences = this.activity.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String stored = sharedPreferences.getString(StringResolver.resolve(""), "");
            JSONObject stats = new JSONObject();
            if (!stored.isEmpty()) {
                stats = new JSONObject(stored);
            }
            String lastDate = "";
            if (stats.has(StringResolver.resolve(""))) {
                lastDate = stats.getString(StringResolver.resolve(""));
            }
            String today = new SimpleDateFormat(StringResolver.resolve(""), Locale.US).format(new Date());
            // 0: nothing new yet, 1: must be saved, 2: nothing to save
            int saveState;
            // A first run stamps today's date. An empty stored date also differs from today, so
            // the block below then sends a report holding only that date and starts fresh.
            if (lastDate.isEmpty()) {
                stats.put(StringResolver.resolve(""), today);
                saveState = 1;
            } else {
                saveState = 0;
            }
            // On a new day the stored statistics are sent as one event, to Firebase as strings and
            // to TG as JSON, then replaced by an object holding only today's date.
            if (!lastDate.contentEquals(today)) {
                String eventName = StringResolver.resolve("");
                if (AdPlugIn.getIsUseFiA() && isSupported()) {
                    Bundle bundle = new Bundle();
                    Iterator<String> iterator = stats.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        bundle.putString(key, String.valueOf(stats.get(key)));
                    }
                    AdPlugIn.firebaseEvent(StringResolver.resolve("") + eventName, bundle);
                }
                if (AdPlugIn.getIsUseTG() && isTGAReady()) {
                    AdPlugIn.TGAAdEvent(StringResolver.resolve("") + eventName, stats);
                }
                stats = new JSONObject();
                stats.put(StringResolver.resolve(""), today);
                saveState = 1;
            }
            long defaultValue = 0L;
            switch (eventType) {
                case 1: {
                    long firstLaunch = sharedPreferences.getLong(StringResolver.resolve(""), 0L);
                    // Days since the first launch, counting the first day as 1; example: first
                    // launch on epoch day 19000 and today on 19002 give 3.
                    long days = System.currentTimeMillis() / 1000L / 86400L + 1L - firstLaunch / 1000L / 86400L;
                    stats.put(StringResolver.resolve(""), days);
                    long count = stats.has(StringResolver.resolve(""))
                            ? stats.getLong(StringResolver.resolve("")) : defaultValue;
                    stats.put(StringResolver.resolve(""), count + 1L);
                    break;
                }
                case 2:
                    // Starts the timer for type 3; alone it changes nothing stored, so no write
                    // happens unless the day changed.
                    this.timerStartSec = System.currentTimeMillis() / 1000L;
                    if (saveState == 0) {
                        saveState = 2;
                    }
                    break;
                case 3: {
                    long count = stats.has(StringResolver.resolve(""))
                            ? stats.getLong(StringResolver.resolve("")) : 0L;
                    stats.put(StringResolver.resolve(""), count + 1L);
                    // Adds the seconds since the last type 2 event; a zero or negative span adds
                    // nothing.
                    long elapsed = System.currentTimeMillis() / 1000L - this.timerStartSec;
                    if (elapsed > 0L) {
                        long total = stats.has(StringResolver.resolve(""))
                                ? stats.getLong(StringResolver.resolve("")) : defaultValue;
                        stats.put(StringResolver.resolve(""), total + elapsed);
                    }
                    break;
                }
                case 4: {
                    long count = stats.has(StringResolver.resolve(""))
                            ? stats.getLong(StringResolver.resolve("")) : defaultValue;
                    stats.put(StringResolver.resolve(""), count + 1L);
                    break;
                }
                case 5: {
                    long count = stats.has(StringResolver.resolve(""))
                            ? stats.getLong(StringResolver.resolve("")) : 0L;
                    stats.put(StringResolver.resolve(""), count + 1L);
                    long total = stats.has(StringResolver.resolve(""))
                            ? stats.getLong(StringResolver.resolve("")) : defaultValue;
                    stats.put(StringResolver.resolve(""), total + 1L);
                    break;
                }
                case 6: {
                    long count = stats.has(StringResolver.resolve(""))
                            ? stats.getLong(StringResolver.resolve("")) : 0L;
                    stats.put(StringResolver.resolve(""), count + 1L);
                    long total = stats.has(StringResolver.resolve(""))
                            ? stats.getLong(StringResolver.resolve("")) : defaultValue;
                    stats.put(StringResolver.resolve(""), total + 1L);
                    break;
                }
                case 7: {
                    long count = stats.has(StringResolver.resolve(""))
                            ? stats.getLong(StringResolver.resolve("")) : 0L;
                    stats.put(StringResolver.resolve(""), count + 1L);
                    long total = stats.has(StringResolver.resolve(""))
                            ? stats.getLong(StringResolver.resolve("")) : defaultValue;
                    stats.put(StringResolver.resolve(""), total + 1L);
                    break;
                }
                case 8: {
                    long count = stats.has(StringResolver.resolve(""))
                            ? stats.getLong(StringResolver.resolve("")) : defaultValue;
                    stats.put(StringResolver.resolve(""), count + 1L);
                    break;
                }
                default:
                    if (saveState == 0) {
                        saveState = 2;
                    }
                    break;
            }
            // Writes the JSON back unless nothing changed.
            if (2 != saveState) {
                editor.putString(StringResolver.resolve(""), stats.toString());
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
        // A group whose load is still running is skipped.
        if (this.groupBlocked.get(set).booleanValue()) {
            return false;
        }
        long count = this.groupCounts.get(set).longValue();
        // Mid-pass, the next unit loads without waiting.
        if (count > 0L && count < set.size()) {
            return true;
        }
        long now = System.currentTimeMillis();
        if (this.groupLoadTimes.containsKey(set) && this.groupFailCounts.containsKey(set)) {
            Integer index = this.groupFailCounts.get(set);
            // Example: two failed passes wait 15000 ms from the start of the last pass; five or
            // more wait 60000 ms.
            Integer intervalIndex = index.intValue() >= this.retryIntervals.size()
                    ? Integer.valueOf(Math.max(0, this.retryIntervals.size() - 1)) : index;
            Integer interval = this.retryIntervals.get(intervalIndex);
            if (now - this.groupLoadTimes.get(set).longValue() >= interval.intValue()) {
                return true;
            }
        }
        return false;
    }

    public void showInterstitial(int timeoutSeconds) {
        // Simple-list show: checks readiness and interval, restarts the interval at once, then
        // shows and dequeues the oldest loaded interstitial on AdPlugin.handler.
        if (!hasReadyInterstitial(timeoutSeconds)) {
            Log.e(this.logTag, StringResolver.resolve(""));
            return;
        }
        Log.d(this.logTag, StringResolver.resolve(""));
        this.lastRequestTime = System.currentTimeMillis();
        AdPlugin.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    MoPubAdManager.this.showingRewardedVideo = false;
                    // Remembered so finishAdCycle can reset its play status.
                    MoPubAdManager.this.currentInterstitial = MoPubAdManager.this.loadedInterstitials.get(0);
                    MoPubAdManager.this.loadedInterstitials.get(0).show();
                    // Clearing the retry time lets loadInterstitials load a replacement at once.
                    MoPubAdManager.this.interstitialRetryTime = 0L;
                    MoPubAdManager.this.loadedInterstitials.remove(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public Boolean checkReady(String key) {
        return checkReady(key, (int) this.interstitialIntervalMs / 1000);
    }

    public Boolean checkReady(final String key, int timeoutSeconds) {
        // Ready needs both maps, a known key and timeoutSeconds elapsed since lastRequestTime; the
        // cached MoPub flag then decides, and when it is 0 the AdMob fallback's c() result is
        // used. Each qualifying call queues a cache refresh. Example: interval 30 and a show 10 s
        // ago give false.
        Boolean ready = false;
        if (this.interstitialsByKey != null && this.interstitialReadyByKey != null && this.interstitialsByKey.get(key) != null
                && (this.lastRequestTime == 0L || System.currentTimeMillis() - this.lastRequestTime >= timeoutSeconds * 1000)) {
            if (this.interstitialReadyByKey.containsKey(key) && this.interstitialReadyByKey.get(key).intValue() != 0) {
                ready = true;
            }
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MoPubInterstitial interstitial = MoPubAdManager.this.interstitialsByKey.get(key);
                    if (interstitial != null) {
                        if (interstitial.isReady()) {
                            MoPubAdManager.this.interstitialReadyByKey.put(key, 1);
                        } else {
                            MoPubAdManager.this.interstitialReadyByKey.put(key, 0);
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
        // Binds the activity and restores the four rotation cursors from preferences; it reads the
        // static instance, so getInstance must have run before, and every method that uses the
        // activity requires this call first.
        this.activity = activity;
        instance.interstitialKeyCursor = instance.getStoredCount(this.interstitialKeyCursorPref);
        instance.currentIndex = instance.getStoredCount(this.currentIndexPref);
        instance.adIndex = instance.getStoredCount(this.adIndexPref);
        instance.rewardedGroupCursor = instance.getStoredCount(this.rewardedGroupCursorPref);
        // Reference point for the total time reported by reportSessionTime.
        this.firstStartMillis = System.currentTimeMillis();
    }

    public void loadAdsInTestMode(String appKey, String slotId) {
        initAdNetworks(appKey, slotId, true);
    }

    public void showByKey(String key) {
        showByKeyWithin(key, (int) this.interstitialIntervalMs / 1000);
    }

    public void showByKeyWithin(final String key, int timeoutSeconds) {
        // Rechecks readiness, then sets lastRequestTime before the post, so any further check
        // within the interval fails.
        if (!checkReady(key, timeoutSeconds)) {
            Log.e(this.logTag, StringResolver.resolve(""));
            return;
        }
        Log.d(this.logTag, StringResolver.resolve(""));
        this.lastRequestTime = System.currentTimeMillis();
        AdPlugin.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    MoPubInterstitial interstitial = MoPubAdManager.this.interstitialsByKey.get(key);
                    if (interstitial != null) {
                        // MoPub first; when its unit is not ready the AdMob fallback takes the
                        // slot, also behind the overlay.
                        if (interstitial.isReady()) {
                            MoPubAdManager.this.showLoadingView();
                            MoPubAdManager.this.currentInterstitial = interstitial;
                            MoPubAdManager.this.showingRewardedVideo = false;
                            interstitial.show();
                            if (MoPubAdManager.this.interstitialReadyByKey != null) {
                                // Marked not ready at once, so the same ad is not offered twice.
                                MoPubAdManager.this.interstitialReadyByKey.put(key, 0);
                            }
                        } else if (MoPubAdManager.this.admobInterstitial != null) {
                            MoPubAdManager.this.showLoadingView();
                            MoPubAdManager.this.showingRewardedVideo = false;
                            MoPubAdManager.this.admobInterstitial.e();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void loadNativeAd(String adUnitId, int adWidth, int adHeight, float scale) {
        // Creates the single native ad: sizes and scales a centred white container to fit the
        // screen, registers four renderers and starts a loop that requests an ad every five
        // seconds when allowed. The view stays hidden until showAdView.
        if (this.nativeAd != null) {
            Log.e(this.logTag, StringResolver.resolve(""));
            return;
        }
        initMoPub(adUnitId);
        Display display = this.activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Scale the ad down when it is larger than the screen
        int screenWidth = size.x;
        boolean exceedsScreen = true;
        float cfX;
        boolean exceedsWidth;
        // Example: screen 1080 by 1920, ad 1200 by 600 at scale 1: cfX is 1.11 and cfY is 1, so
        // the width becomes 1080, the height 540 and the container is scaled by 1.11.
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
            // When the height fits, resizing depends on the width alone. Example: a 300 by 250 ad
            // at scale 2 on that screen keeps its size and is drawn at twice that size.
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
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.activity.addContentView(parent, layoutParams);
        this.adContainer = new RelativeLayout(this.activity.getApplicationContext());
        RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
        childParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.adContainer.setBackgroundColor(Color.WHITE);
        parent.addView(this.adContainer, childParams);
        this.adContainer.setScaleX(cf);
        this.adContainer.setScaleY(cf);
        this.adView = parent;
        this.adView.setVisibility(View.GONE);
        this.nativeAd = new MoPubNative(this.activity, adUnitId, new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd ad) {
                Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
                // A loaded ad blocks further requests and clears the failure count; the previous
                // content is replaced by the new view.
                MoPubAdManager.this.nativeLoaded = true;
                MoPubAdManager.this.nativeRequestAllowed = false;
                MoPubAdManager.this.failCount = 0;
                MoPubAdManager.this.nativeLoadTime = System.currentTimeMillis();
                MoPubAdManager.this.adContainer.removeAllViews();
                View view = new AdapterHelper(MoPubAdManager.this.activity, 0, 3).getAdView(null,
                        (ViewGroup) MoPubAdManager.this.activity.findViewById(android.R.id.content), ad,
                        new ViewBinder.Builder(0).build());
                MoPubAdManager.this.adContainer.addView(view);
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                Log.d(StringResolver.resolve(""), StringResolver.resolve("") + errorCode.toString());
                MoPubAdManager.this.nativeLoaded = false;
                MoPubAdManager.this.nativeRequestAllowed = true;
                // Each failure lengthens the wait in isNativeRequestDue.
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
        // Requests title, text, icon, main image and call-to-action assets.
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
                        if (AdPlugIn.isNetworkConnected() != 0 && MoPubAdManager.this.adsEnabled && MoPubAdManager.this.isNativeRequestDue() && MoPubAdManager.this.nativeAd != null) {
                            MoPubAdManager.this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The gate is cleared and the time stamped on the UI thread
                                    // together with the request.
                                    MoPubAdManager.this.nativeRequestAllowed = false;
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
    private ArrayList<String> adUnitList;
    private JSONObject lastRoiEvents;
    private long lastInterstitialCloseTime;
    private int adLoadState;
    private long lastLoadedTime;

    public void initAdMob(String appId, String adUnitId) {
        // Initializes the Mobile Ads SDK with the app ID and loads one AdMob interstitial whose
        // listener forwards events to the host. After a close the field is null, and only the
        // keyed interstitial loop re-creates it, when admobFallbackUnitId is set.
        MobileAds.initialize(this.activity, appId);
        this.admobInterstitial = new InterstitialAd(this.activity);
        this.admobInterstitial.setAdUnitId(adUnitId);
        this.admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
                MoPubAdManager.this.lastAdClosedTime = System.currentTimeMillis();
                MoPubAdManager.this.admobInterstitial = null;
                MoPubAdManager.this.notifyAdHidden();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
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
                MoPubAdManager.this.notifyAdShown();
            }
        });
        this.admobInterstitial.loadAd(new AdRequest.Builder().build());
    }

    public void initAdNetworks(String appKey, String slotId, Boolean isTesting) {
        if (null == this.activity) {
            Log.e(this.logTag, StringResolver.resolve(""));
            // Without an activity the process exits with status 1.
            System.exit(1);
            return;
        }
        // The slot ID enables loadAmazonBanner, which is called last.
        this.amazonSlotId = slotId;
        com.amazon.device.ads.g.a(appKey, this.activity.getApplicationContext());
        com.amazon.device.ads.g.a(isTesting.booleanValue());
        com.amazon.device.ads.g.b(isTesting.booleanValue());
        com.amazon.device.ads.g.c(true);
        com.amazon.device.ads.g.a(j0.MOPUB);
        loadAmazonBanner();
    }

    private void reportRoiEvent(JSONObject adData) {
        // Turns one impression's JSON into revenue tracking: classifies the ad type into one of
        // four categories, adds revenue properties for each pending day threshold, stamps the
        // date, sends or aggregates a TG event, and for one category adds a daily statistic by
        // network.
        long realNetUTCTimeSec;
        if (null == adData) {
            return;
        }
        try {
            long firstTimeSec = AdPlugIn.getFirstTimeSec();
            long serverTimeSec = AdPlugIn.getRealNetUTCTimeSec();
            if (0 == serverTimeSec) {
                realNetUTCTimeSec = new Date().getTime() / 1000;
            } else {
                realNetUTCTimeSec = serverTimeSec;
            }
            String propertyPrefix = StringResolver.resolve("");
            StringResolver.resolve("");
            if (!adData.has(StringResolver.resolve(""))) {
                return;
            }
            String adType = (String) adData.get(StringResolver.resolve(""));
            if (null == adType || adType.isEmpty()) {
                return;
            }
            String eventName;
            // Matching is by substring of the lower-cased ad type; the first matching category
            // sets the property suffix and event name, and unknown types are logged and ignored.
            if (-1 != adType.toLowerCase().indexOf(StringResolver.resolve("")) || -1 != adType.toLowerCase().indexOf(StringResolver.resolve(""))) {
                propertyPrefix = propertyPrefix + StringResolver.resolve("");
                eventName = StringResolver.resolve("");
            } else if (-1 != adType.toLowerCase().indexOf(StringResolver.resolve("")) || -1 != adType.toLowerCase().indexOf(StringResolver.resolve(""))) {
                propertyPrefix = propertyPrefix + StringResolver.resolve("");
                eventName = StringResolver.resolve("");
            } else if (-1 != adType.toLowerCase().indexOf(StringResolver.resolve(""))) {
                propertyPrefix = propertyPrefix + StringResolver.resolve("");
                eventName = StringResolver.resolve("");
            } else if (-1 != adType.toLowerCase().indexOf(StringResolver.resolve(""))) {
                propertyPrefix = propertyPrefix + StringResolver.resolve("");
                eventName = StringResolver.resolve("");
            } else {
                Log.e(this.logTag, StringResolver.resolve("") + adType);
                return;
            }
            // Days elapsed since the first launch; a negative value means an inconsistent clock.
            long dayIndex = 0;
            if (0 != firstTimeSec) {
                // Whole UTC days since first use; example: first use on day 19000 and now on 19003
                // give 3, and a negative value ends the call.
                dayIndex = (realNetUTCTimeSec / 86400) - (firstTimeSec / 86400);
                if (dayIndex < 0) {
                    return;
                }
            }
            JSONObject roiProperties = new JSONObject();
            Set<String> delayLabels = getThresholdTags(dayIndex);
            double revenue = 0.0d;
            // Revenue counts only when stored as a Double; otherwise 0.0 is used.
            if (adData.has(StringResolver.resolve("")) && (adData.get(StringResolver.resolve("")) instanceof Double)) {
                revenue = ((Double) adData.get(StringResolver.resolve(""))).doubleValue();
            }
            String extraInfo = "";
            if (adData.has(StringResolver.resolve(""))) {
                extraInfo = (String) adData.get(StringResolver.resolve(""));
            }
            // Impressions whose extra info contains a resolved marker skip the revenue properties.
            if (!extraInfo.toLowerCase().contains(StringResolver.resolve(""))) {
                Iterator<String> it = delayLabels.iterator();
                while (it.hasNext()) {
                    String label = it.next();
                    roiProperties.put(propertyPrefix + label, revenue);
                }
                AdPlugIn.addTGARoiUserProperties(roiProperties);
                notifyRewardNotFinished(eventName);
            }
            JSONObject dateProperties = new JSONObject();
            Date date = new Date(realNetUTCTimeSec * 1000);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(StringResolver.resolve(""));
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(StringResolver.resolve("")));
            String dateKey = simpleDateFormat.format(date);
            dateProperties.put(StringResolver.resolve(""), dateKey);
            AdPlugIn.setTGARoiUserProperties(dateProperties);
            String adNetwork = "";
            // The TG event needs the TG switch and either getIsSIAN or the marker in the extra
            // info.
            if (AdPlugIn.getIsUseTG() && (AdPlugIn.getIsSIAN() || extraInfo.toLowerCase().contains(StringResolver.resolve("")))) {
                Date eventDate = new Date();
                String timeSource = StringResolver.resolve("");
                if (0 != AdPlugIn.getRealNetUTCTimeSec()) {
                    eventDate = new Date(AdPlugIn.getRealNetUTCTimeSec() * 1000);
                    timeSource = StringResolver.resolve("");
                }
                String countrySource = StringResolver.resolve("");
                String netCountry = AdPlugIn.getNetCountry();
                if (null == netCountry || netCountry.isEmpty()) {
                    countrySource = StringResolver.resolve("");
                    netCountry = this.activity.getResources().getConfiguration().locale.getCountry();
                }
                JSONObject statRecord = new JSONObject();
                JSONObject eventProperties = new JSONObject();
                if (adData.has(StringResolver.resolve(""))) {
                    eventProperties.put(StringResolver.resolve(""), adData.get(StringResolver.resolve("")));
                    statRecord.put(StringResolver.resolve(""), adData.get(StringResolver.resolve("")));
                }
                eventProperties.put(StringResolver.resolve(""), timeSource);
                eventProperties.put(StringResolver.resolve(""), revenue);
                if (adData.has(StringResolver.resolve(""))) {
                    eventProperties.put(StringResolver.resolve(""), adData.get(StringResolver.resolve("")));
                    statRecord.put(StringResolver.resolve(""), adData.get(StringResolver.resolve("")));
                }
                if (adData.has(StringResolver.resolve(""))) {
                    eventProperties.put(StringResolver.resolve(""), adData.get(StringResolver.resolve("")));
                }
                if (adData.has(StringResolver.resolve(""))) {
                    eventProperties.put(StringResolver.resolve(""), adData.get(StringResolver.resolve("")));
                    statRecord.put(StringResolver.resolve(""), adData.get(StringResolver.resolve("")));
                }
                if (adData.has(StringResolver.resolve(""))) {
                    eventProperties.put(StringResolver.resolve(""), adData.get(StringResolver.resolve("")));
                    statRecord.put(StringResolver.resolve(""), adData.get(StringResolver.resolve("")));
                }
                eventProperties.put(StringResolver.resolve(""), netCountry);
                eventProperties.put(StringResolver.resolve(""), countrySource);
                statRecord.put(StringResolver.resolve(""), netCountry);
                statRecord.put(StringResolver.resolve(""), countrySource);
                if (adData.has(StringResolver.resolve(""))) {
                    eventProperties.put(StringResolver.resolve(""), adData.get(StringResolver.resolve("")));
                    statRecord.put(StringResolver.resolve(""), adData.get(StringResolver.resolve("")));
                }
                if (adData.has(StringResolver.resolve(""))) {
                    eventProperties.put(StringResolver.resolve(""), adData.get(StringResolver.resolve("")));
                    statRecord.put(StringResolver.resolve(""), adData.get(StringResolver.resolve("")));
                }
                // One event name is aggregated per day instead of being sent: records with the
                // same two identifying fields share one stored entry whose count grows by one.
                // adNetwork is still empty here, so a record lacking either field is not stored.
                if (eventName.contentEquals(StringResolver.resolve(""))) {
                    // These events are counted per day in shared preferences instead of being sent one by one.
                    SharedPreferences sharedPreferences = this.activity.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    String storedStats = sharedPreferences.getString(dateKey, "");
                    JSONObject dailyStats = storedStats.isEmpty() ? new JSONObject() : new JSONObject(storedStats);
                    String statKey = statRecord.has(StringResolver.resolve("")) && statRecord.has(StringResolver.resolve("")) ? statRecord.getString(StringResolver.resolve("")) + StringResolver.resolve("") + statRecord.getString(StringResolver.resolve("")) : adNetwork;
                    if (!statKey.isEmpty()) {
                        boolean found = false;
                        Iterator<String> keys = dailyStats.keys();
                        while (true) {
                            if (!keys.hasNext()) {
                                break;
                            }
                            String key = keys.next();
                            if (key.contentEquals(statKey)) {
                                JSONObject existing = dailyStats.getJSONObject(key);
                                existing.put(StringResolver.resolve(""), (existing.has(StringResolver.resolve("")) ? existing.getInt(StringResolver.resolve("")) : 0) + 1);
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            statRecord.put(StringResolver.resolve(""), 1);
                            dailyStats.put(statKey, statRecord);
                        }
                        editor.putString(dateKey, dailyStats.toString());
                        editor.apply();
                    }
                } else {
                    AdPlugIn.TGAAdEventUTC(StringResolver.resolve(""), eventProperties, eventDate);
                }
                if (null == this.lastRoiEvents) {
                    this.lastRoiEvents = new JSONObject();
                }
                // Stored as a copy made from its JSON text, so later edits to eventProperties do
                // not change the remembered event.
                this.lastRoiEvents.put(eventName, new JSONObject(eventProperties.toString()));
            }
            // For that event name the network text selects recordStat type 5, 6 or 7, and any
            // other network type 4.
            if (eventName.contentEquals(StringResolver.resolve(""))) {
                if (adData.has(StringResolver.resolve(""))) {
                    adNetwork = adData.getString(StringResolver.resolve(""));
                }
                if (adNetwork.toLowerCase().contains(StringResolver.resolve(""))) {
                    recordStat(5);
                } else if (adNetwork.toLowerCase().contains(StringResolver.resolve("")) || adNetwork.toLowerCase().contains(StringResolver.resolve(""))) {
                    recordStat(6);
                } else if (adNetwork.toLowerCase().contains(StringResolver.resolve(""))) {
                    recordStat(7);
                } else {
                    recordStat(4);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private JSONObject configJson;



    public void reportTGEvent(String adSource, String adSourceName, String adEvent) {

        if (AdPlugIn.getIsUseTG() == false || adSource == null || adSourceName == null || adEvent == null) {
            return;
        }

        String taEventName = adEvent;
        Date taEventTime = new Date();
        String taTimeSource = StringResolver.resolve("");

        // Network time is used when known, and the time source field records which clock was used.
        if (0L != AdPlugIn.getRealNetUTCTimeSec()) {
            taEventTime = new Date(AdPlugIn.getRealNetUTCTimeSec() * 1000L);
            taTimeSource = StringResolver.resolve("");
        }
        String taGeoCountry = AdPlugIn.getNetCountry();
        String taCountrySource = StringResolver.resolve("");

        // Fall back to the device locale when no network country is known
        if (taGeoCountry == null || taGeoCountry.isEmpty()) {
            taGeoCountry = activity.getResources().getConfiguration().locale.getCountry();
            taCountrySource = StringResolver.resolve("");
        }

        JSONObject prop = new JSONObject();

        try {

            prop.put(StringResolver.resolve(""), taTimeSource);
            prop.put(StringResolver.resolve(""), taGeoCountry);
            prop.put(StringResolver.resolve(""), taCountrySource);

            prop.put(StringResolver.resolve(""), adSource);
            prop.put(StringResolver.resolve(""), adSourceName);

            if (null != configJson) {

                if (configJson.has(adSource)) {
                    JSONObject configForSource = (JSONObject) configJson.get(adSource);

                    if (configForSource.has(StringResolver.resolve(""))) {
                        String accountId = (String) configForSource.get(StringResolver.resolve(""));
                        prop.put(StringResolver.resolve(""), accountId);
                    }

                    if (configForSource.has(StringResolver.resolve(""))) {
                        String regionId = (String) configForSource.get(StringResolver.resolve(""));
                        prop.put(StringResolver.resolve(""), regionId);
                    }

                    if (configForSource.has(StringResolver.resolve(""))) {
                        Double takeAdMoreThanInterval = (Double) configForSource.get(StringResolver.resolve(""));
                        prop.put(StringResolver.resolve(""), takeAdMoreThanInterval);
                    }

                    if (configForSource.has(StringResolver.resolve(""))) {
                        String failedDesIfHas = (String) configForSource.get(StringResolver.resolve(""));
                        prop.put(StringResolver.resolve(""), failedDesIfHas);
                    }

                    if (configForSource.has(StringResolver.resolve(""))) {
                        String fbId = (String) configForSource.get(StringResolver.resolve(""));
                        prop.put(StringResolver.resolve(""), fbId);
                    }

                    if (configForSource.has(StringResolver.resolve(""))) {
                        String adFormat = (String) configForSource.get(StringResolver.resolve(""));
                        prop.put(StringResolver.resolve(""), adFormat);
                    }

                    if (configForSource.has(StringResolver.resolve(""))) {
                        String adFailedOutside = (String) configForSource.get(StringResolver.resolve(""));
                        prop.put(StringResolver.resolve(""), adFailedOutside);
                    }

                    if (configForSource.has(StringResolver.resolve(""))) {
                        String hasFailedDelay = (String) configForSource.get(StringResolver.resolve(""));
                        prop.put(StringResolver.resolve(""), hasFailedDelay);
                    }

                }

            }

            AdPlugIn.TGAAdEventUTC(taEventName, prop, taEventTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setGdprConsent(Boolean auth) {

        PersonalInfoManager manager = MoPub.getPersonalInformationManager();

        if (manager != null) {
            if (auth) {
                manager.grantConsent();

                if (AdPlugIn.getIsUseIn()) {
                    JSONObject  consent = null;
                    try {
                        consent = new JSONObject();

                        String key = StringResolver.resolve("");

                        String value = StringResolver.resolve("");

                        consent.put(key,value);
                        consent.put(StringResolver.resolve(""), true);

                        InMobiGDPR.setGDPRConsentDictionary(consent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                manager.revokeConsent();

                if (AdPlugIn.getIsUseIn()) {
                    JSONObject consent = null;
                    try {
                        consent = new JSONObject();
                        consent.put(StringResolver.resolve(""), StringResolver.resolve(""));
                        consent.put(StringResolver.resolve(""), false);
                        InMobiGDPR.setGDPRConsentDictionary(consent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (AdPlugIn.getIsUseOwnGDPRDialog()) {

            showConsentDialog(false);
        }

    }

    public void release() {
    }

    public void init() {
    }

    public void resetState() {}
    public void clearPending() {}

}
