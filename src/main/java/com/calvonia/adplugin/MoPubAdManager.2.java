package com.calvonia.adplugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.ads.InterstitialAd;
import com.solbevio.puzzlegame.dnmquest.StringResolver;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.nativeads.InMobiGDPR;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoPubAdManager {

    private Map<String, String> keyToAdUnitId;
    private Activity activity = null;
    private String[] adUnitIds;
    long checkIntervalMs;
    private String[] adKeys;
    private InterstitialAd admobInterstitial;
    private String adUnitId;
    private String adKey;
    private Map<String, Integer> intCounts;
    private boolean initialized;
    private MoPubInterstitial currentInterstitial;
    PersonalInfoManager personalInfoManager;

    private InterstitialAd admobInterstitialAlt;
    private RelativeLayout bannerContainer;
    private TextView debugLabel;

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

    private int incrementDailyCount3() {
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

    private int getDailyCount4() {
        String datePattern = StringResolver.resolve("");
        String prefsName = StringResolver.resolve("");
        SimpleDateFormat fmt = new SimpleDateFormat(datePattern);
        Date today = new Date();
        SharedPreferences prefs =
                activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String key =  StringResolver.resolve("") + fmt.format(today);
        return prefs.getInt(key, 0);
    }

    private int getDailyCount5() {
        String datePattern = StringResolver.resolve("");
        String prefsName = StringResolver.resolve("");
        SimpleDateFormat fmt = new SimpleDateFormat(datePattern);
        Date today = new Date();
        SharedPreferences prefs =
                activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String key =  StringResolver.resolve("") + fmt.format(today);
        return prefs.getInt(key, 0);
    }

    private int incrementDailyCount4() {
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

    private int incrementDailyCount5() {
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

    private int incrementCounter2() {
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
        if (keyToAdUnitId == null || intCounts == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, String> e : keyToAdUnitId.entrySet()) {
                    String key = e.getKey();
                    String unit = e.getValue();
                    if (MoPubRewardedVideos.hasRewardedVideo(unit)) {
                        intCounts.put(key, Integer.valueOf(1));
                    } else {
                        intCounts.put(key, Integer.valueOf(0));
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
    private int getDailyCountCopy() {
        String datePattern = StringResolver.resolve("");
        String prefsName = StringResolver.resolve("");
        SimpleDateFormat fmt = new SimpleDateFormat(datePattern);
        Date today = new Date();
        SharedPreferences prefs =
                activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String key =  StringResolver.resolve("") + fmt.format(today);
        return prefs.getInt(key, 0);
    }

    private int incrementDailyCount22() {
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
    private final ArrayList<Integer> intervalList;
    private int failCount;
    final String keyB;
    private Boolean amazonEnabled;
    private long lastNativeRequestTime;

    // True once the interval chosen by the current failure count has passed since the last request.
    private Boolean canShowInterstitial(){
            if(amazonEnabled){
                long currentTimeInMillis = System.currentTimeMillis();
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
    private long lastImpressionTime;

    private void showLoadingView(){
        if(AdPlugIn.getIsUseLoadingView()) {
            if(bannerContainer==null){

                WfLoadingView wfLoadingView = new WfLoadingView(activity);
                bannerContainer = new RelativeLayout(activity.getApplicationContext());
                RelativeLayout.LayoutParams paramsBanner = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                paramsBanner.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                paramsBanner.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                RelativeLayout.LayoutParams paramsXHDPI = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsXHDPI.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                paramsXHDPI.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                bannerContainer.addView(wfLoadingView, paramsXHDPI);
                bannerContainer.setVisibility(View.GONE);
                bannerContainer.setClickable(true);
                bannerContainer.setBackgroundColor(Color.BLACK);

                bannerContainer.setAlpha(0.9f);

                debugLabel = new TextView(activity);
                if (adUnitId != null && !adUnitId.isEmpty()) {
                    debugLabel.setText(adUnitId);
                } else {
                    debugLabel.setText(StringResolver.resolve(""));
                }

                debugLabel.setTextColor(Color.WHITE);
                debugLabel.setTextSize(20);

                RelativeLayout.LayoutParams paramsTarget = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsTarget.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                paramsTarget.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                RelativeLayout loadingLayout = new RelativeLayout(activity.getApplicationContext());
                loadingLayout.setId(R.id.loadingid);
                loadingLayout.setBackgroundColor(Color.RED);
                bannerContainer.addView(loadingLayout, paramsTarget);
                paramsTarget = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsTarget.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                paramsTarget.addRule(RelativeLayout.BELOW, loadingLayout.getId());
                paramsTarget.topMargin = 50;
                bannerContainer.addView(debugLabel, paramsTarget);
                activity.addContentView(bannerContainer, paramsBanner);
            }
            checkIntervalMs =3000;

            lastImpressionTime = System.currentTimeMillis();
            bannerContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingView(){
        lastImpressionTime = 0;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerContainer != null) {
                    bannerContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    private void notifyAudioStart(){
        if(AdPlugIn.call_type== CallType.NATIVE){
            AdPlugIn.nativeStartAudio();
        }else if(AdPlugIn.call_type==CallType.UNITY){
            UnityCallback  m_interface= AdPlugIn.callbackinterfaceforunity;
            if(m_interface!=null){
                m_interface.onRestart();
            }else{
                Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
            }
        }else{
            Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
        }
    }

    private void notifyAudioFinish(){

        if(AdPlugIn.call_type==CallType.NATIVE){
            AdPlugIn.nativeFinishAudio();
        }else if(AdPlugIn.call_type==CallType.UNITY){
            UnityCallback  m_interface= AdPlugIn.callbackinterfaceforunity;
            if(m_interface!=null){
                m_interface.onResume();
            }else{
                Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
            }
        }else{
            Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
        }
    }

    private void notifyBannerShown(){
        if(AdPlugIn.call_type==CallType.NATIVE){
            AdPlugIn.nativeShowBanner();
        }else if (AdPlugIn.call_type==CallType.UNITY){
            UnityCallback  m_interface= AdPlugIn.callbackinterfaceforunity;
            if (m_interface!=null){
                m_interface.onLoginSuccess();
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

    private void notifyBannerFailed(){

        if(AdPlugIn.call_type==CallType.NATIVE){
            AdPlugIn.nativeFailedBanner();
        }else if (AdPlugIn.call_type==CallType.UNITY){
            UnityCallback  m_interface= AdPlugIn.callbackinterfaceforunity;
            if (m_interface!=null){
              m_interface.onServerReady();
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

    private void reportGdprConsent() {
        JSONObject consent = new JSONObject();
        if (AdPlugIn.getIsUseIn()) {
            try {
                if (personalInfoManager != null) {
                    if (personalInfoManager.gdprApplies() == null) {
                        consent.put(StringResolver.resolve(""), StringResolver.resolve(""));
                    } else {
                        consent.put(StringResolver.resolve(""), "" + personalInfoManager.gdprApplies());
                    }
                } else {
                    consent.put(StringResolver.resolve(""), StringResolver.resolve(""));
                }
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

    final String configKey;
    int currentIndex;
    int adIndex;
    final String groupIndexKey;
    final String groupIndexKey2;
    int failCount3;
    int index1;
    private ArrayList<ArrayList<String>> placementGroups;
    private ArrayList<ArrayList<String>> adUnitGroups;

}
