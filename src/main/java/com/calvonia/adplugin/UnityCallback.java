/*
 * Receives results the plugin pushes to the Unity layer. These cover Facebook login, sharing,
 * invites, friends, scores and profile images; Firebase metadata and file downloads; purchases and
 * prices; ad and push-ad lifecycle events; app wall actions; GDPR dialog requests; network
 * changes; and the back button. Many operations come as a success and failure pair. Success
 * variants usually carry a data string, while failures carry nothing, an int code or a string.
 */
package com.calvonia.adplugin;

/**
 * Callbacks delivered to the Unity side of the plugin.
 */
public interface UnityCallback {
    void onFirebaseGetMetaDataFailed();
    void onFacebookGetFriendsScoreFailed();
    void onNotFinishReward(String data);
    void onFacebookLoginSuccess();

    void onFirebaseDownloadFileSuccess();
    void onFacebookLoginFailed();
    void onPushAdVideoStart(String inputValue);

    void onGetProductPrice(String productId, String title, String price, boolean status);
    void onPurchaseID(String productId, boolean result,String price, String currency, String responseUrl, boolean bought);
    void onFirebaseInfoboxIsNeedUpdate(int retValue);
    void onGetGameCenterScores(int retValue, String data);

    void onShowGDPRDialog(int flag, String privacyUrl, String vendorListUrl);
    void onPushAdClick();
    void onFinishReward(String info);
    void onFirebaseIsNeedDownloadFile(int retValue);
    void onPushAdClose();
    void onScoreResult(String retValue);
    void onPushAdVideoClose();

    void onSaveResult(String retValue);
    void onFacebookSubmitScoreFailed(int retValue);
    void onPushAdVideoClick();
    void onFirebaseDownloadFileFailed(int retValue);

    void onLocalVideoClose();
    void onPushAdStart();
    /**
     * ProfilePicLoader passes the path of the PNG it saved in the app's files directory.
     */
    void onFriendsImageSuccess(String data);
    void onPushAdVideoStart();
    void onFacebookGetFriendsScoreSuccess(String data);
    void onAppWallClose();
    void onAppWallExitApplication();
    void onFirebaseGetMetaDataSuccess(String data);

    void onClickAd();
    void onAppWallClick(String data);

    void onFacebookShareFailed();
    void onGaldeliaDeepLink(String data);

    void onFacebookSubmitScoreSuccess();
    void onSelectAlbumSuccess(String data);

    void onFacebookInviteSuccess();
    /**
     * ProfilePicLoader passes the picture name it failed to fetch, not a path.
     */
    void onFriendsImageFailed(String data);

    void onFacebookGetGameFriendsFailed();

    void onFirebaseInfoboxGetUpdateFailed();
    void onFacebookGetGameFriendsSuccess(String data);

    void onBannerClick();
    void onBannerShow();
    void onBannerFailed();
    void onNetworkStateChanged(int retValue);
    void onGetScoresFailed(String data);

    void onFinishAudio();
    void onFacebookReqPublishPermissionSuccess();
    void onFacebookShareSuccess();
    void onFetchSuccessAd();
    void onStartAudio();
    void onFacebookInviteFailed();
    void onShowAd();
    void onFacebookReqPublishPermissionFailed();
    void onHideAd();
    void onFetchFailedAd();
    void onPushAdVideoClick(String data);
    void onBackPressed();
}
