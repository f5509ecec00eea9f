package com.calvonia.adplugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;
import com.mopub.network.AdLoader;
import com.mopub.network.ImpressionData;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import com.solbevio.puzzlegame.dnmquest.StringResolver;
import com.calvonia.adplugincore.AdPluginCore;

public class MoPubAdManager {
    private TextView debugLabel;
    private int incrementSessionCount(){
        SharedPreferences prefs = activity.getSharedPreferences(
                StringResolver.resolve(""), Context.MODE_PRIVATE);
        int count = prefs.getInt(StringResolver.resolve(""), 0) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(StringResolver.resolve(""), count);
        editor.apply();
        return count;
    }
    private int incrementDayCount() {
        SharedPreferences prefs = activity.getSharedPreferences(
                StringResolver.resolve(""), Context.MODE_PRIVATE);
        int count = prefs.getInt(StringResolver.resolve(""), 0) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(StringResolver.resolve(""), count);
        editor.apply();
        return count;
    }
    private int incrementShowCount(){
        SharedPreferences prefs = activity.getSharedPreferences(
                StringResolver.resolve(""), Context.MODE_PRIVATE);
        int count = prefs.getInt(StringResolver.resolve(""), 0) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(StringResolver.resolve(""), count);
        editor.apply();
        return count;
    }
    private int incrementLaunchCount(){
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
        if(!MoPubRewardedVideoManager.isCanFetch(adUnitId)){
            return false;
        }
        long currentTime = System.currentTimeMillis();
        if(!lastFetchTimes.containsKey(adUnitId) || !failCountByKey.containsKey(adUnitId)){
            return false;
        }

        int awardId = failCountByKey.get(adUnitId);
        if(awardId >= delayIntervals.size()){
            awardId = delayIntervals.size() - 1;
            if(awardId < 0){
                awardId = 0;
            }
        }
        int delay = delayIntervals.get(awardId);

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
    private void notifyRewardFinished(String strInfo){
        if( AdPlugIn.call_type == CallType.NATIVE){
            AdPlugIn.nativeFinishReward(strInfo);
        }else if( AdPlugIn.call_type == CallType.UNITY){
            UnityCallback c = AdPlugIn.callbackinterfaceforunity;
            if(null != c)
                c.finishReward(strInfo);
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
    private int incrementClickCount(){
        SharedPreferences prefs = activity.getSharedPreferences(
                StringResolver.resolve(""), Context.MODE_PRIVATE);
        int count = prefs.getInt(StringResolver.resolve(""), 0) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(StringResolver.resolve(""), count);
        editor.apply();
        return count;
    }
    private void notifyRewardNotFinished(String strInfo){
        if( AdPlugIn.call_type == CallType.NATIVE){
            AdPlugIn.nativeNotFinishReward(strInfo);
        }else if( AdPlugIn.call_type == CallType.UNITY){
            UnityCallback c = AdPlugIn.callbackinterfaceforunity;
            if(null != c)
                c.notFinishReward(strInfo);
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
    private void setBannerKeywords(String keyword){
        if(bannerViews == null){
            return;
        }
        for(MoPubView v:bannerViews){
            v.setKeywords(keyword);
        }
    }
    private void reportRoiUserProperty(String strReportName){
        if(null==strReportName){
            return;
        }

        try {
            long iSecFirstUse = AdPlugIn.getFirstTimeSec();//sec
            long iSecCurrent = AdPlugIn.getRealNetUTCTimeSec();
            if(0 == iSecCurrent){
                Date date = new Date();
                iSecCurrent = date.getTime() / 1000;
            }

            String type = StringResolver.resolve("");
            String keyPrefix = type + strReportName + StringResolver.resolve("");
            long iDiffDays=0;
            if(0 != iSecFirstUse) {
                iDiffDays = iSecCurrent / 86400 - iSecFirstUse  / 86400;
                if(iDiffDays < 0) {
                    return;
                }
            }


            JSONObject json = new JSONObject();
            Set<String> listSetDelays = getDelayLabels(iDiffDays);
            for(String strDelay : listSetDelays){
                json.put(keyPrefix+strDelay, 1);
            }

            AdPlugIn.addTGARoiUserProperties(json);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private int getStoredCount(String key){
        SharedPreferences prefs = activity.getSharedPreferences(
                StringResolver.resolve(""), Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }
    public int getBannerHeight(){
        if(null==bannerViews2){
            return DisplayUtil.dpToPx(activity, 50);
        }

        if(bannerViews2.size() > 0){
            if(bannerViews2.get(0).getAdHeight() > 0) {
                return DisplayUtil.dpToPx(activity, bannerViews2.get(0).getAdHeight());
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
    private ArrayList<MoPubInterstitial> interstitials;
    private ArrayList<String> loadedRewardedVideos;
    private ArrayList<MoPubView> bannerViews;
    private ArrayList<MoPubView> bannerViews2;
    private long lastRequestTime;
    private long lastRequestTime2;
    private long lastBannerLoadTime;
    private String[] adUnitIds;
    private String[] adUnitIds2;
    private String adUnitId;
    private String[] adKeys;
    private String[] adKeys2;
    private Map<String, String> keyToAdUnitId;
    private Map<String, Integer> countsByKey;
    private Activity activity = null;
    private RelativeLayout bannerContainer;
    private ArrayList<MoPubInterstitial> interstitialList;
    private ArrayList<String> unitIdList;
    private boolean initialized;
    private boolean initialized2;
    private long durationMs;
    private long bannerIntervalMs;
    private long bannerLoadTime;
    private Map<String, Long> lastFetchTimes;
    private Map<String, Integer> failCountByKey;


    public void scheduleBannerRefresh() {
        showInterstitial((int)durationMs/1000);
    }
    public String getTimedBannerKey() {
        return pickRewardedPlacement((int)durationMs/1000);
    }

    private final ArrayList<Integer> retryIntervals;
    private final ArrayList<Integer> intervalList;

    int index1;
    public String selectBannerId() {
        if(!AdPlugIn.getIsUsePPS()){
            if(adUnitIds2==null){
                return "";
            }
            int unitIdLen;
            int currentDelayIndex;
            String unitId;
            unitIdLen=adUnitIds2.length;
            currentDelayIndex=index1;
            if(0 < unitIdLen && currentDelayIndex < unitIdLen){
                // rotate through all but the last unit, which is tried last as a fallback
                do{
                    unitId = adUnitIds2[currentDelayIndex];
                    currentDelayIndex += 1;
                    if(currentDelayIndex >= unitIdLen-1)
                        currentDelayIndex = 0;
                    if(isReady2(unitId)){
                        index1 = currentDelayIndex;
                        saveIntPref(groupIndexKey, index1);
                        Log.d(logTag, StringResolver.resolve("") + unitId);
                        showByKey(unitId);
                        return unitId;
                    }
                }while(currentDelayIndex != index1);

                unitId= adUnitIds2[unitIdLen-1];
                if(isReady2(unitId)){
                    Log.d(logTag, StringResolver.resolve("") + unitId);
                    showByKey(unitId);
                    return unitId;
                }
                Log.e(logTag, StringResolver.resolve(""));
            }
            return "";
        }else{
            if(adUnitIds2==null){
                return "";
            }
            String[] adkeys = adKeys;
            if(adkeys==null || adUnitIds2.length != adkeys.length){
                return "";
            }

            // pick the ready unit with the highest publisher revenue
            int unitIdLen = adUnitIds2.length;
            int maxIndex = -1;
            Double maxPPS = 0.0;
            for (int i = 0; i < unitIdLen; i++) {
                if(!isReady2(adUnitIds2[i])){
                    continue;
                }
                if (-1 == maxIndex) {
                    maxIndex = i;
                }
                String AdKey = adkeys[i];
                HashMap<String, ImpressionData> APPs = AdLoader.getMapAdPrice();
                if(null == APPs){
                    continue;
                }
                ImpressionData pps = APPs.get(AdKey);
                if(null == pps){
                    continue;
                }
                Double dRevenue = pps.getPublisherRevenue();
                if(maxPPS < dRevenue){
                    maxPPS = dRevenue;
                    maxIndex = i;
                }
            }

            if(-1 == maxIndex){
                Log.d(logTag, StringResolver.resolve(""));
                return "";
            }

            String unitIdMax = adUnitIds2[maxIndex];
            Log.d(logTag, StringResolver.resolve("") + unitIdMax);
            showByKey(unitIdMax);
            return unitIdMax;
        }
    }
    private ArrayList<ArrayList<String>> adGroups;
    private ArrayList<ArrayList<String>> placementGroups;
    private Map<ArrayList<String>, Integer> bannerGroupStates;
    private final ArrayList<Integer> delayIntervals;
    final String groupIndexKey;
    public Boolean isBannerRefreshDue() {

        return hasReadyInterstitial((int)durationMs/1000);
    }
    public Boolean hasReadyBannerGroup() {

        if(null==placementGroups){
            return false;
        }

        for(ArrayList<String> adGroup:placementGroups ){
            for(String unitId:adGroup){
                if(isReady2(unitId)){
                    return true;
                }
            }
        }
        return false;
    }
    public Boolean hasReadyBanner() {

        if(null==adUnitIds2){
            return false;
        }else{
            for(String unitId: adUnitIds2){
                if(isReady2(unitId)){
                    return true;
                }
            }
            return false;
        }
    }
    private long lastImpressionTime;
    public void loadInterstitials() {
        Boolean hasLoaded = false;
        Boolean hasReady = false;
        if(interstitials == null || interstitialList==null){
            return;
        }
        hasLoaded = interstitials.size() > 0;
        if(hasLoaded) {
            while (interstitials.size() > 0) {
                if (interstitials.get(0).isReady()) {
                    hasReady = true;
                    break;
                } else {
                    interstitialRetryTime = 0;
                    //delete
                    interstitials.remove(0);
                }
            }
        }
        if(interstitialRetryTime!=0 && System.currentTimeMillis()-interstitialRetryTime< 60000){
            return;
        }
        if(hasLoaded && hasReady){
            return;
        }
        interstitialRetryTime=System.currentTimeMillis();

        for(final MoPubInterstitial m: interstitialList){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m.load();
                }
            });
        }
    }
    private long interstitialRetryTime;
    public void loadRewardedVideos() {
        if(unitIdList==null){
            return;
        }
        if(lastRequestTime2==0 || System.currentTimeMillis()-lastRequestTime2 >= 60000) {
            if(!hasReadyRewardedVideo()) {
                lastRequestTime2 = System.currentTimeMillis();
                for (final String i : unitIdList) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MoPubRewardedVideos.loadRewardedVideo(i);
                        }
                    });
                }
            }

        }
    }
    public Boolean hasReadyRewardedVideo() {
        if(loadedRewardedVideos == null){
            return false;
        }
        if(loadedRewardedVideos.size() > 0){
            while(loadedRewardedVideos.size() > 0) {
                if (MoPubRewardedVideos.hasRewardedVideo(loadedRewardedVideos.get(0))) {
                    return true;
                } else {
                    lastRequestTime2 = 0;
                    //delete
                    loadedRewardedVideos.remove(0);
                }
            }
        }
        return false;
    }
    private ArrayList<ArrayList<String>> adUnitGroups;
    public Boolean hasReadyInterstitialGroup() {
        if(null== adUnitGroups){
            return false;
        }

        for(ArrayList<String> adGroup: adUnitGroups ){
            for(String unitId:adGroup){
                if(isRewardReady(unitId)){
                    return true;
                }
            }
        }
        return false;

    }
    public Boolean hasReadyMediation() {
        if(null==adKeys2){
            return false;
        }else{
            for(String unitId:adKeys2){
                if(isRewardReady(unitId)){
                    return true;
                }
            }
            return false;
        }
    }

    // Compares the revenue of ready units with per-country thresholds from the remote config
    public boolean isRevenueAboveThreshold(){
        String strCfgThresholdPrice = AdPlugIn.getFrieBaseCfgString(StringResolver.resolve(""));
        if(strCfgThresholdPrice.isEmpty()){
            return false;
        }

        try {
            JSONObject jsonSThresholdPrice = new JSONObject();
            String[] contryPrices = strCfgThresholdPrice.split(StringResolver.resolve(""));
            for (String contryPrice : contryPrices) {
                String[] keyValues = contryPrice.split(StringResolver.resolve(""));
                if (2 != keyValues.length) {

                    Log.e(logTag, StringResolver.resolve(""));
                    return false;
                }
                jsonSThresholdPrice.put(keyValues[0],Double.valueOf(keyValues[1]));
            }

            if(adKeys2 == null || adUnitIds == null){
                return false;
            }
            if(adKeys2.length != adUnitIds.length){
                return false;
            }

            {
                int unitIdLen = adUnitIds.length;
                HashMap<String, ImpressionData> APPs = AdLoader.getMapAdPrice();
                if (null == APPs) {
                    return false;
                }
                for (int i = 0; i < unitIdLen; i++) {
                    if (!isRewardReady(adKeys2[i])) {
                        continue;
                    }
                    ImpressionData pAppFromUnitId = APPs.get(adUnitIds[i]);
                    if(null == pAppFromUnitId){
                        continue;
                    }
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
        if (!hasReadyRewardedVideo()) {
            Log.e(logTag, StringResolver.resolve(""));
            return;
        }
        Log.d(logTag, StringResolver.resolve(""));
        AdPluginCore.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    initialized = true;
                    MoPubRewardedVideos.showRewardedVideo(loadedRewardedVideos.get(0));
                    lastRequestTime2 = 0;
                    //delete
                    loadedRewardedVideos.remove(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    final String logTag;
    private long lastAdClosedTime;
   

    private Map<ArrayList<MoPubInterstitial>, Long> groupCounts;
    private Map<ArrayList<MoPubInterstitial>, Boolean> groupBlocked;
    private Map<ArrayList<MoPubInterstitial>, Integer> groupCounts2;

    PersonalInfoManager personalInfoManager;
    private long lastNativeRequestTime;
    private Boolean amazonEnabled;
}
