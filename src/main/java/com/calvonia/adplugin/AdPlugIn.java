/*
 * Holds the plugin's process-wide static state and routes calls between the host activity, the
 * worker singletons and the analytics SDKs. setMainActivity has to run first: it stores the
 * activity, store type and analytics app ids, records the first-start time once, and starts the
 * ad, notification, core ad, game-services, analytics, billing and event-tracking workers. Many
 * later methods return 0 or null, or do nothing, while no activity is set. setUnityListener picks
 * Unity as the host that receives callbacks, and the lifecycle hooks pass activity events on to
 * the workers. Flags, remote configuration, network time and country are plain static fields that
 * the host writes and the getters read.
 */
package com.calvonia.adplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galdelia.android.EventTracker;
import com.solbevio.puzzlegame.dnmquest.StringResolver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The plugin's hub. The activity hands it the main activity, the Unity listener and its
 * lifecycle; the workers call back through it to the host chosen by call_type.
 */
public class AdPlugIn {
    /** Unity object and method names under each SubscribeFunction index, filled by the Unity host. */
    public static Map<Integer, Pair> unitysubscribemap = new HashMap<Integer, Pair>();
    /** JS function names under each event key, handed in by a JavaScript host. */
    public static Map<String, String> jssubscribemap = null;
    /**
     * Selects the host that gets callbacks; it is null until a host registers, and
     * setUnityListener sets it to UNITY.
     */
    public static CallType call_type = null;
    /**
     * AdCoreCallback reads this on every core event and only logs when it is still null.
     */
    public static UnityCallback callbackinterfaceforunity = null;
    public static JSCallback callbackinterfaceforjs = null;
    public static int notifyIcon = 0;
    public static int notifyAudio = 0;

    /** Remote configuration values, set by the host when it has them. */
    public static Map<String, String> remoteConfig = new HashMap<String, String>();
    /** UTC time from the network in seconds, 0 while unknown; set by the host. */
    public static long realNetUTCTimeSec = 0;
    /** The country the network reports, set by the host. */
    public static String netCountry = "";

    /**
     * These public flags are written straight by the host and only read back through the matching
     * getters below.
     */
    public static boolean isUseTG = false;
    public static boolean isUseF = false;
    public static boolean isUseT = false;
    public static boolean isUseGA = false;
    public static boolean isUseIn = false;
    public static boolean isUsePPS = false;
    public static boolean isUseRVHP = false;
    public static boolean isTIS = false;
    public static boolean isSIAN = false;
    public static boolean isUseOwnGDPRDialog = false;
    public static boolean isUseOwnGDPRDialogTestMode = false;
    public static boolean isDebugPurchaseWithServer = false;

    /**
     * These flags can only be changed through their setters.
     */
    private static boolean isUseLoadingView = false;
    private static boolean isUseFiA = false;
    private static boolean isUseFiC = false;
    private static boolean isUseUW = false;
    private static boolean isUseFiFL = false;
    private static boolean isGASNoEnd = false;
    /**
     * addFilterCountry appends to this list without checking, so the same country can appear more
     * than once.
     */
    private static final List<String> filterCountries = new ArrayList<String>();

    /**
     * Null until setMainActivity runs; the methods that need a Context check it and fall back to
     * 0, null or no action.
     */
    private static Activity mainActivity = null;
    private static CallType storeType = null;
    /**
     * The main app id tags tracked events, and the ROI app id tags user properties, each on its
     * own ThinkingAnalyticsSDK instance.
     */
    private static String tgaMainAppID = "";
    private static String tgaRoiAppID = "";
    /**
     * Empty until the host calls setGCUID.
     */
    private static String gcUID = "";
    private static int interClickCount = 0;
    private static int rvCompleteCount = 0;
    /** Downloads friends' profile pictures for the host. */
    public static final ProfilePicLoader profilePicLoader = new ProfilePicLoader();

    /**
     * Call once from the main activity before any other method. The ad manager is set up first,
     * the core ad plugin gets the activity before its listener, and the billing license key is set
     * before billing initialises. EventTracker.getInstance is called here only so the tracker is
     * created with the application context.
     */
    public static void setMainActivity(Activity activity, CallType type, String licenseKey, String mainAppId, String roiAppId) {
        mainActivity = activity;
        storeType = type;
        tgaMainAppID = mainAppId;
        tgaRoiAppID = roiAppId;
        MoPubAdManager.getInstance().init(activity);
        // Uses a private preferences file named after the package; getFirstTimeSec reads the same
        // file and key.
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // A stored 0 means no first-start time yet, so the time is written only on the first
        // start. For example, a getTime() of 1234567 ms stores 1234 seconds.
        if (prefs.getLong(StringResolver.resolve(""), 0) == 0) {
            prefs.edit().putLong(StringResolver.resolve(""), new Date().getTime() / 1000).apply();
        }
        // Saved notifications are scheduled again on every start.
        NotificationScheduler.scheduleSavedNotifications(activity);
        com.calvonia.adplugincore.AdPlugin.getInstance().attach(activity);
        // Core wall, promotion and video events go through AdCoreCallback to the Unity listener.
        com.calvonia.adplugincore.AdPlugin.getInstance().setListener(new AdCoreCallback());
        PlayGamesManager.getInstance().initialize(activity);
        profilePicLoader.setActivity(activity);
        AnalyticsTracker.getInstance().initialize(activity);
        BillingManager.getInstance().setLicenseKey(licenseKey);
        BillingManager.getInstance().initialize(activity);
        EventTracker.getInstance(activity.getApplicationContext(), StringResolver.resolve(""));
    }

    /**
     * Registering the listener also switches call_type to UNITY, which onBackPressed checks.
     */
    public static void setUnityListener(UnityCallback listener) {
        callbackinterfaceforunity = listener;
        call_type = CallType.UNITY;
    }

    public static void setShowInterstitialInterval(int interval) {
        MoPubAdManager.getInstance().setInterstitialInterval(interval);
    }

    // ---- lifecycle hooks, forwarded by the activity ----

    public static void onGameCenterStart() {
        PlayGamesManager.getInstance().connect();
    }

    public static void onGameCenterStop() {
        PlayGamesManager.getInstance().disconnect();
    }

    public static void adpluginOnResume() {
        MoPubAdManager.getInstance().markResumeTime();
    }

    public static void flushMixpanel() {
    }

    public static void onBackPressed() {
        // A back press is passed on only when Unity is the host and a listener is set; otherwise
        // it is dropped.
        if (call_type == CallType.UNITY && callbackinterfaceforunity != null) {
            callbackinterfaceforunity.onBackPressed();
        }
    }

    public static void onGameCenterActivityResult(int requestCode, int resultCode, Intent data) {
        PlayGamesManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onIAPActivityResult(int requestCode, int resultCode, Intent data) {
        BillingManager.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    public static void onAdpluginActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onAdpluginRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    // ---- flags ----

    public static void setIsUseLoadingView(boolean use) {
        isUseLoadingView = use;
    }

    public static boolean getIsUseLoadingView() {
        return isUseLoadingView;
    }

    public static void setIsUseFiA(boolean use) {
        isUseFiA = use;
    }

    public static boolean getIsUseFiA() {
        return isUseFiA;
    }

    public static void setIsUseFiC(boolean use) {
        isUseFiC = use;
    }

    public static void setIsUseUW(boolean use) {
        isUseUW = use;
    }

    public static void setIsUseFiFL(boolean use) {
        isUseFiFL = use;
    }

    public static void setIsGASNoEnd(boolean noEnd) {
        isGASNoEnd = noEnd;
    }

    public static void addFilterCountry(String country) {
        filterCountries.add(country);
    }

    public static boolean getIsUseTG() {
        return isUseTG;
    }

    public static boolean getIsUseF() {
        return isUseF;
    }

    public static boolean getIsUseT() {
        return isUseT;
    }

    public static boolean getIsUseGA() {
        return isUseGA;
    }

    public static boolean getIsUseIn() {
        return isUseIn;
    }

    public static boolean getIsUsePPS() {
        return isUsePPS;
    }

    public static boolean getIsUseRVHP() {
        return isUseRVHP;
    }

    public static boolean getIsTIS() {
        return isTIS;
    }

    public static boolean getIsSIAN() {
        return isSIAN;
    }

    public static boolean getIsUseOwnGDPRDialog() {
        return isUseOwnGDPRDialog;
    }

    public static boolean getIsUseOwnGDPRDialogTestMode() {
        return isUseOwnGDPRDialogTestMode;
    }

    public static boolean getIsDebugPurchaseWithServer() {
        return isDebugPurchaseWithServer;
    }

    // ---- device, time and configuration ----

    /** 1 when a network is connected, 0 otherwise. */
    public static int isNetworkConnected() {
        // Returns an int rather than a boolean for the host; it is 0 before setMainActivity.
        if (mainActivity == null) {
            return 0;
        }
        ConnectivityManager manager = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which counts as not
        // connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? 1 : 0;
    }

    public static boolean isPad(Activity activity) {
        // Masks out the size bits of screenLayout, so LARGE and XLARGE count as a pad. For
        // example, XLARGE (4) >= LARGE (3) gives true, and NORMAL (2) gives false.
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The time of the first start, in seconds, saved by setMainActivity. */
    public static long getFirstTimeSec() {
        // Returns 0 before setMainActivity, and also when no first-start time has been saved.
        if (mainActivity == null) {
            return 0;
        }
        return mainActivity.getSharedPreferences(mainActivity.getPackageName(), Context.MODE_PRIVATE)
                .getLong(StringResolver.resolve(""), 0);
    }

    public static long getRealNetUTCTimeSec() {
        return realNetUTCTimeSec;
    }

    public static String getNetCountry() {
        return netCountry;
    }

    public static String getFrieBaseCfgString(String key) {
        // A key that is missing from the remote configuration reads as the empty string.
        String value = remoteConfig.get(key);
        return value == null ? "" : value;
    }

    public static long getFrieBaseCfgLong(String key) {
        // "42" gives 42. A missing key ("") or a non-integer such as "4.2" makes parseLong throw,
        // which gives 0.
        try {
            return Long.parseLong(getFrieBaseCfgString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static AdvertisingIdClient.Info getAdvertisInfo() {
        if (mainActivity == null) {
            return null;
        }
        // A blocking call into Google Play services, so it has to run off the main thread.
        return AdvertisingIdClient.getAdvertisingIdInfo(mainActivity);
    }

    public static String getTGAMainAppID() {
        return tgaMainAppID;
    }

    public static String getTGARoiAppID() {
        return tgaRoiAppID;
    }

    public static String getGCUID() {
        return gcUID;
    }

    public static void setGCUID(String uid) {
        gcUID = uid;
    }

    public static void addInterClickAutoSend() {
        interClickCount++;
    }

    public static void addRVCompleteAutoSend() {
        rvCompleteCount++;
    }

    // ---- analytics ----

    public static void firebaseEvent(String name) {
        // Logs the event with no parameters.
        firebaseEvent(name, null);
    }

    public static void firebaseEvent(String name, Bundle params) {
        if (mainActivity != null) {
            FirebaseAnalytics.getInstance(mainActivity).logEvent(name, params);
        }
    }

    public static void firebaseSetUserProperty(String name, String value) {
        if (mainActivity != null) {
            FirebaseAnalytics.getInstance(mainActivity).setUserProperty(name, value);
        }
    }

    public static void TGAAdEvent(String name) {
        // Tracks with no properties and a null time.
        TGAAdEventUTC(name, null, null);
    }

    public static void TGAAdEvent(String name, JSONObject properties) {
        TGAAdEventUTC(name, properties, null);
    }

    public static void TGAAdEventUTC(String name, JSONObject properties, Date time) {
        if (mainActivity != null) {
            // Goes to the instance for the main app id. A new instance is not created on each
            // call, since sharedInstance returns the shared one for that id.
            ThinkingAnalyticsSDK.sharedInstance(mainActivity, tgaMainAppID).track(name, properties, time);
        }
    }

    /**
     * Same as setTGARoiUserProperties.
     */
    public static void setTGARoiAdUserProperties(JSONObject properties) {
        setTGARoiUserProperties(properties);
    }

    public static void setTGARoiUserProperties(JSONObject properties) {
        if (mainActivity != null) {
            // user_set overwrites the user's properties on the ROI app id instance.
            ThinkingAnalyticsSDK.sharedInstance(mainActivity, tgaRoiAppID).user_set(properties);
        }
    }

    public static void addTGARoiUserProperties(JSONObject properties) {
        if (mainActivity != null) {
            // user_add adds the numeric values onto the user's existing totals instead of
            // replacing them.
            ThinkingAnalyticsSDK.sharedInstance(mainActivity, tgaRoiAppID).user_add(properties);
        }
    }

    public static void facebookLogEvent(String name) {
        if (mainActivity != null) {
            // A new AppEventsLogger is made on each call.
            AppEventsLogger.newLogger(mainActivity).logEvent(name);
        }
    }

    public static void FacebookEventWithBundle(String name, Bundle params) {
        if (mainActivity != null) {
            AppEventsLogger.newLogger(mainActivity).logEvent(name, params);
        }
    }

    public static void FacebookLogPurchase(double price, String currency) {
        if (mainActivity != null) {
            AppEventsLogger.newLogger(mainActivity).logPurchase(price, currency);
        }
    }

    public static void setFacebookUserProperties(Bundle properties) {
        // AppEventsLogger.setUserProperties is static, so no activity check is made here.
        AppEventsLogger.setUserProperties(properties);
    }

    public static void galdeliaEvent(String name) {
        if (mainActivity != null) {
            // Uses the same application context and key as setMainActivity, so the same tracker is
            // reached.
            EventTracker.getInstance(mainActivity.getApplicationContext(), StringResolver.resolve("")).trackEvent(name);
        }
    }

    public static void galdeliaPurchaseEvent(String sku, String currency, int quantity, double price, String receipt, String receiptData) {
        if (mainActivity != null) {
            EventTracker.getInstance(mainActivity.getApplicationContext(), StringResolver.resolve(""))
                    .trackPurchaseWithReceipt(sku, currency, quantity, price, receipt, receiptData);
        }
    }

    // ---- bridge to a native (C++) host, used when call_type is NATIVE ----

    public static native void nativeShowAd();
    /**
     * These native methods, and the one above, are implemented in the native host's library;
     * calling any of them before that library is loaded throws UnsatisfiedLinkError.
     */
    public static native void nativeHideAd();
    public static native void nativeClickAd();
    public static native void nativeClickBanner();
    public static native void nativeShowBanner();
    public static native void nativeFailedBanner();
    public static native void nativeFetchSuccessdAd();
    public static native void nativeFetchFailedAd();
    public static native void nativeStartAudio();
    public static native void nativeFinishAudio();
    public static native void nativeFinishReward(String info);
    public static native void nativeNotFinishReward(String info);
    public static native void nativeShowGDPRDialog(int flag, String privacyUrl, String vendorListUrl);
    public static native void nativePurchaseID(String productId, boolean result, boolean bought);
    public static native void nativeGetProductPrice(String productId, String title, String price, boolean status);
    public static native void nativeFacebookGetFriendsImageSuccess(String path);
    public static native void nativeFacebookGetFriendsImageFailed(String name);
    public static native void nativGetGameCenterScores(int code, String scores);
}
