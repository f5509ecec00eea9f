package com.calvonia.adplugin;

import android.app.Activity;
import com.solbevio.puzzlegame.dnmquest.StringDecoder;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.nativeads.InMobiGDPR;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MoPubAdManager {

    private Activity activity = null;

    private JSONObject configJson;
    private boolean initialized2;

    long checkIntervalMs;

    private final ArrayList<Integer> delayIntervals;

    public void reportTGEvent(String adSource, String adSourceName, String adEvent) {

        if (AdPlugIn.getIsUseTG() == false || adSource == null || adSourceName == null || adEvent == null) {
            return;
        }

        String taEventName = adEvent;
        Date taEventTime = new Date();
        String taAccountId = StringDecoder.decode("");

        if (0L != AdPlugIn.getRealNetUTCTimeSec()) {
            taEventTime = new Date(AdPlugIn.getRealNetUTCTimeSec() * 1000L);
            taAccountId = StringDecoder.decode("");
        }
        String taGeoCountry = AdPlugIn.getNetCountry();
        String taRegionId = StringDecoder.decode("");

        // Fall back to the device locale when no network country is known
        if (taGeoCountry == null || taGeoCountry.isEmpty()) {
            taGeoCountry = activity.getResources().getConfiguration().locale.getCountry();
            taRegionId = StringDecoder.decode("");
        }

        JSONObject prop = new JSONObject();

        try {

            prop.put(StringDecoder.decode(""), taAccountId);
            prop.put(StringDecoder.decode(""), taGeoCountry);
            prop.put(StringDecoder.decode(""), taRegionId);

            prop.put(StringDecoder.decode(""), adSource);
            prop.put(StringDecoder.decode(""), adSourceName);

            if (null != configJson) {

                if (configJson.has(adSource)) {
                    JSONObject configForSource = (JSONObject) configJson.get(adSource);

                    if (configForSource.has(StringDecoder.decode(""))) {
                        String accountId = (String) configForSource.get(StringDecoder.decode(""));
                        prop.put(StringDecoder.decode(""), accountId);
                    }

                    if (configForSource.has(StringDecoder.decode(""))) {
                        String regionId = (String) configForSource.get(StringDecoder.decode(""));
                        prop.put(StringDecoder.decode(""), regionId);
                    }

                    if (configForSource.has(StringDecoder.decode(""))) {
                        Double takeAdMoreThanInterval = (Double) configForSource.get(StringDecoder.decode(""));
                        prop.put(StringDecoder.decode(""), takeAdMoreThanInterval);
                    }

                    if (configForSource.has(StringDecoder.decode(""))) {
                        String failedDesIfHas = (String) configForSource.get(StringDecoder.decode(""));
                        prop.put(StringDecoder.decode(""), failedDesIfHas);
                    }

                    if (configForSource.has(StringDecoder.decode(""))) {
                        String fbId = (String) configForSource.get(StringDecoder.decode(""));
                        prop.put(StringDecoder.decode(""), fbId);
                    }

                    if (configForSource.has(StringDecoder.decode(""))) {
                        String adFormat = (String) configForSource.get(StringDecoder.decode(""));
                        prop.put(StringDecoder.decode(""), adFormat);
                    }

                    if (configForSource.has(StringDecoder.decode(""))) {
                        String adFailedOutside = (String) configForSource.get(StringDecoder.decode(""));
                        prop.put(StringDecoder.decode(""), adFailedOutside);
                    }

                    if (configForSource.has(StringDecoder.decode(""))) {
                        String hasFailedDelay = (String) configForSource.get(StringDecoder.decode(""));
                        prop.put(StringDecoder.decode(""), hasFailedDelay);
                    }

                }

            }

            AdPlugIn.TGAAdEventUTC(taEventName, prop, taEventTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setGdprConsent(Boolean auth) {

        PersonalInfoManager p = MoPub.getPersonalInformationManager();

        if (p != null) {
            if (auth) {
                p.grantConsent();

                if (AdPlugIn.getIsUseIn()) {
                    JSONObject  consent = null;
                    try {
                        consent = new JSONObject();

                        String key = StringDecoder.decode("");

                        String pl = StringDecoder.decode("");

                        consent.put(key,pl);
                        consent.put(StringDecoder.decode(""), true);

                        InMobiGDPR.setGDPRConsentDictionary(consent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                p.revokeConsent();

                if (AdPlugIn.getIsUseIn()) {
                    JSONObject consent = null;
                    try {
                        consent = new JSONObject();
                        consent.put(StringDecoder.decode(""), StringDecoder.decode(""));
                        consent.put(StringDecoder.decode(""), false);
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
