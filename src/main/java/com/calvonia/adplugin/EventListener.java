package com.calvonia.adplugin;

/**
 * Callback contract for reporting events: named events, banner, interstitial and rewarded ad
 * events, purchases, errors and shares. Each category has a plain form and a form carrying one
 * extra string parameter.
 */
public interface EventListener {
    void sendEvent(String sName);
    void sendEventCount(String sName, int iCount);
    void sendEventParam(String sName, String sParam);
    void sendBanner(String sName);
    void sendBannerParam(String sName, String sParam);
    void sendInterstitial(String sName);
    void sendInterstitialParam(String sName, String sParam);
    void sendRewarded(String sName);
    void sendRewardedParam(String sName, String sParam);
    void sendPurchase(String sName);
    void sendPurchaseParam(String sName, String sParam);
    void sendError(String sName);
    void sendErrorParam(String sName, String sParam);
    void sendShare(String sParam);
}
