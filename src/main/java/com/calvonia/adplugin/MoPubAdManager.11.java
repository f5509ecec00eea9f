package com.calvonia.adplugin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.device.ads.j0;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.solbevio.puzzlegame.dnmquest.StringResolver;
import com.mopub.common.privacy.PersonalInfoManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MoPubAdManager {
    private String[] adUnitIds;
    PersonalInfoManager personalInfoManager;
    private ArrayList<String> adUnitList;
    private InterstitialAd admobInterstitial;
    private JSONObject lastRoiEvents;
    private Activity activity = null;
    final String logTag;
    private long lastInterstitialCloseTime;
    private String amazonSlotId;
    private int adLoadState;
    private long lastRequestTime;
    private long lastLoadedTime;

    public void initAdMob(String appId, String adUnitId) {
        MobileAds.initialize(this.activity, appId);
        this.admobInterstitial = new InterstitialAd(this.activity);
        this.admobInterstitial.setAdUnitId(adUnitId);
        this.admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d(StringResolver.decode(""), StringResolver.decode(""));
                MoPubAdManager.this.lastInterstitialCloseTime = System.currentTimeMillis();
                MoPubAdManager.this.admobInterstitial = null;
                MoPubAdManager.this.onInterstitialClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(StringResolver.decode(""), StringResolver.decode(""));
                MoPubAdManager.this.onInterstitialLoadFailed();
            }

            @Override
            public void onAdLeftApplication() {
                Log.d(StringResolver.decode(""), StringResolver.decode(""));
            }

            @Override
            public void onAdLoaded() {
                Log.d(StringResolver.decode(""), StringResolver.decode(""));
                MoPubAdManager.this.onInterstitialLoaded();
            }

            @Override
            public void onAdOpened() {
                Log.d(StringResolver.decode(""), StringResolver.decode(""));
                MoPubAdManager.this.onInterstitialOpened();
            }
        });
        this.admobInterstitial.loadAd(new AdRequest.Builder().build());
    }

    public void initAdNetworks(String appKey, String slotId, Boolean isTesting) {
        if (null == this.activity) {
            Log.e(this.logTag, StringResolver.decode(""));
            System.exit(1);
            return;
        }
        this.amazonSlotId = slotId;
        com.amazon.device.ads.g.a(appKey, this.activity.getApplicationContext());
        com.amazon.device.ads.g.a(isTesting.booleanValue());
        com.amazon.device.ads.g.b(isTesting.booleanValue());
        com.amazon.device.ads.g.c(true);
        com.amazon.device.ads.g.a(j0.MOPUB);
        loadAmazonBanner();
    }

    private void reportRoiEvent(JSONObject adData) {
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
            String propertyPrefix = StringResolver.decode("");
            StringResolver.decode("");
            if (!adData.has(StringResolver.decode(""))) {
                return;
            }
            String adType = (String) adData.get(StringResolver.decode(""));
            if (null == adType || adType.isEmpty()) {
                return;
            }
            String eventName;
            if (-1 != adType.toLowerCase().indexOf(StringResolver.decode("")) || -1 != adType.toLowerCase().indexOf(StringResolver.decode(""))) {
                propertyPrefix = propertyPrefix + StringResolver.decode("");
                eventName = StringResolver.decode("");
            } else if (-1 != adType.toLowerCase().indexOf(StringResolver.decode("")) || -1 != adType.toLowerCase().indexOf(StringResolver.decode(""))) {
                propertyPrefix = propertyPrefix + StringResolver.decode("");
                eventName = StringResolver.decode("");
            } else if (-1 != adType.toLowerCase().indexOf(StringResolver.decode(""))) {
                propertyPrefix = propertyPrefix + StringResolver.decode("");
                eventName = StringResolver.decode("");
            } else if (-1 != adType.toLowerCase().indexOf(StringResolver.decode(""))) {
                propertyPrefix = propertyPrefix + StringResolver.decode("");
                eventName = StringResolver.decode("");
            } else {
                Log.e(this.logTag, StringResolver.decode("") + adType);
                return;
            }
            // Days elapsed since the first launch; a negative value means an inconsistent clock.
            long dayIndex = 0;
            if (0 != firstTimeSec) {
                dayIndex = (realNetUTCTimeSec / 86400) - (firstTimeSec / 86400);
                if (dayIndex < 0) {
                    return;
                }
            }
            JSONObject roiProperties = new JSONObject();
            Set<String> delayLabels = getDelayLabels(dayIndex);
            double revenue = 0.0d;
            if (adData.has(StringResolver.decode("")) && (adData.get(StringResolver.decode("")) instanceof Double)) {
                revenue = ((Double) adData.get(StringResolver.decode(""))).doubleValue();
            }
            String extraInfo = "";
            if (adData.has(StringResolver.decode(""))) {
                extraInfo = (String) adData.get(StringResolver.decode(""));
            }
            if (!extraInfo.toLowerCase().contains(StringResolver.decode(""))) {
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
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(StringResolver.decode(""));
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(StringResolver.decode("")));
            String dateKey = simpleDateFormat.format(date);
            dateProperties.put(StringResolver.decode(""), dateKey);
            AdPlugIn.setTGARoiUserProperties(dateProperties);
            String adNetwork = "";
            if (AdPlugIn.getIsUseTG() && (AdPlugIn.getIsSIAN() || extraInfo.toLowerCase().contains(StringResolver.decode("")))) {
                Date eventDate = new Date();
                String timeSource = StringResolver.decode("");
                if (0 != AdPlugIn.getRealNetUTCTimeSec()) {
                    eventDate = new Date(AdPlugIn.getRealNetUTCTimeSec() * 1000);
                    timeSource = StringResolver.decode("");
                }
                String countrySource = StringResolver.decode("");
                String netCountry = AdPlugIn.getNetCountry();
                if (null == netCountry || netCountry.isEmpty()) {
                    countrySource = StringResolver.decode("");
                    netCountry = this.activity.getResources().getConfiguration().locale.getCountry();
                }
                JSONObject statRecord = new JSONObject();
                JSONObject eventProperties = new JSONObject();
                if (adData.has(StringResolver.decode(""))) {
                    eventProperties.put(StringResolver.decode(""), adData.get(StringResolver.decode("")));
                    statRecord.put(StringResolver.decode(""), adData.get(StringResolver.decode("")));
                }
                eventProperties.put(StringResolver.decode(""), timeSource);
                eventProperties.put(StringResolver.decode(""), revenue);
                if (adData.has(StringResolver.decode(""))) {
                    eventProperties.put(StringResolver.decode(""), adData.get(StringResolver.decode("")));
                    statRecord.put(StringResolver.decode(""), adData.get(StringResolver.decode("")));
                }
                if (adData.has(StringResolver.decode(""))) {
                    eventProperties.put(StringResolver.decode(""), adData.get(StringResolver.decode("")));
                }
                if (adData.has(StringResolver.decode(""))) {
                    eventProperties.put(StringResolver.decode(""), adData.get(StringResolver.decode("")));
                    statRecord.put(StringResolver.decode(""), adData.get(StringResolver.decode("")));
                }
                if (adData.has(StringResolver.decode(""))) {
                    eventProperties.put(StringResolver.decode(""), adData.get(StringResolver.decode("")));
                    statRecord.put(StringResolver.decode(""), adData.get(StringResolver.decode("")));
                }
                eventProperties.put(StringResolver.decode(""), netCountry);
                eventProperties.put(StringResolver.decode(""), countrySource);
                statRecord.put(StringResolver.decode(""), netCountry);
                statRecord.put(StringResolver.decode(""), countrySource);
                if (adData.has(StringResolver.decode(""))) {
                    eventProperties.put(StringResolver.decode(""), adData.get(StringResolver.decode("")));
                    statRecord.put(StringResolver.decode(""), adData.get(StringResolver.decode("")));
                }
                if (adData.has(StringResolver.decode(""))) {
                    eventProperties.put(StringResolver.decode(""), adData.get(StringResolver.decode("")));
                    statRecord.put(StringResolver.decode(""), adData.get(StringResolver.decode("")));
                }
                if (eventName.contentEquals(StringResolver.decode(""))) {
                    // These events are counted per day in shared preferences instead of being sent one by one.
                    SharedPreferences sharedPreferences = this.activity.getSharedPreferences(StringResolver.decode(""), 0);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    String storedStats = sharedPreferences.getString(dateKey, "");
                    JSONObject dailyStats = storedStats.isEmpty() ? new JSONObject() : new JSONObject(storedStats);
                    String statKey = statRecord.has(StringResolver.decode("")) && statRecord.has(StringResolver.decode("")) ? statRecord.getString(StringResolver.decode("")) + StringResolver.decode("") + statRecord.getString(StringResolver.decode("")) : adNetwork;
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
                                existing.put(StringResolver.decode(""), (existing.has(StringResolver.decode("")) ? existing.getInt(StringResolver.decode("")) : 0) + 1);
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            statRecord.put(StringResolver.decode(""), 1);
                            dailyStats.put(statKey, statRecord);
                        }
                        editor.putString(dateKey, dailyStats.toString());
                        editor.apply();
                    }
                } else {
                    AdPlugIn.TGAAdEventUTC(StringResolver.decode(""), eventProperties, eventDate);
                }
                if (null == this.lastRoiEvents) {
                    this.lastRoiEvents = new JSONObject();
                }
                this.lastRoiEvents.put(eventName, new JSONObject(eventProperties.toString()));
            }
            if (eventName.contentEquals(StringResolver.decode(""))) {
                if (adData.has(StringResolver.decode(""))) {
                    adNetwork = adData.getString(StringResolver.decode(""));
                }
                if (adNetwork.toLowerCase().contains(StringResolver.decode(""))) {
                    recordStat(5);
                } else if (adNetwork.toLowerCase().contains(StringResolver.decode("")) || adNetwork.toLowerCase().contains(StringResolver.decode(""))) {
                    recordStat(6);
                } else if (adNetwork.toLowerCase().contains(StringResolver.decode(""))) {
                    recordStat(7);
                } else {
                    recordStat(4);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
