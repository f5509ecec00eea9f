package com.calvonia.adplugin;

/**
 * Callbacks delivered to the Unity side of the plugin.
 */
public interface UnityCallback {
    void onPauseGame();
    void onShowAd();
    void onShowAd(String data);
    void onHideAd();

    void onLogout();
    void onExitGame();
    void onMessage(String inputValue);

    void onPayRequest(String pid, String price, String pname, boolean isSub);
    void onPayResult(String pid, boolean isTest,String orderid, String message, String pname, boolean isSubs);
    void onCodeResult(int retValue);
    void onCodeResultMessage(int retValue, String data);

    void onCodeResultData(int retValue, String message, String data);
    void onStartLoad();
    void onLoadResult(String retValue);
    void onLoadProgress(int retValue);
    void onStopLoad();
    void onScoreResult(String retValue);
    void onSaveGame();

    void onSaveResult(String retValue);
    void onSaveSlot(int retValue);
    void onLoadGame();
    void onLoadSlot(int retValue);

    void onRewardGranted();
    void onFriendsReady();
    void onFriendsImageSuccess(String data);
    void onInviteReady();
    void onInviteResult(String data);
    void onShareReady();
    void onShareResult();
    void onShareResult(String data);

    void onRankingReady();
    void onRankingResult(String data);

    void onAchievementReady();
    void onAchievementResult(String data);

    void onNoticeReady();
    void onNoticeResult(String data);

    void onUpdateReady();
    void onUpdateResult(String data);

    void onFriendsImageFailed();

    void onServerReady();
    void onServerResult(String data);

    void onBannerClick();
    void onBannerShow();
    void onBannerFailed();
    void onNetworkStateChanged(int retValue);
    void onGetScoresFailed(String data);

    void onPause();
    void onResume();
    void onStart();
    void onStop();
    void onDestroyView();
    void onRestart();
    void onBack();
    void onNext();
    void onPrevious();
    void onSkip();
    void onRetry(String data);
    void onBackPressed();
}
