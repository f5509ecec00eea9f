package com.calvonia.adplugin;

/**
 * Callbacks to a JavaScript host. The host hands in its implementation as
 * AdPlugIn.callbackinterfaceforjs; the first argument is the name of the subscribed JS function.
 */
public interface JSCallback {
    void onShowAd(String function);
    void onHideAd(String function);
    void onClickAd(String function);
    void onClickBanner(String function);
    void onBannerShown(String function);
    void onBannerFailed(String function);
    void onFinishReward(String function, String info);
    void onNotFinishReward(String function, String info);
    void sendMessage(String function, String data);
    void sendCode(String function, String data);
    void dispatch(String function, String data);
    void invoke(String function, String data);
}
