/*
 * Hosts a Unity player as this activity's whole content view, configures the AdPlugIn library once
 * in onCreate, and forwards lifecycle, input, memory, configuration, permission and
 * activity-result events to UnityPlayer, MoPub and AdPlugIn. AdPlugIn reports its events through
 * the unityListener callback. Each handler looks up a Pair in AdPlugIn.unitysubscribemap by a
 * SubscribeFunction index and hands the Pair's key and value, plus a payload string, to
 * UnityPlayer.UnitySendMessage. An event therefore reaches Unity only if a matching subscription
 * is in that map when it fires. A broadcast receiver registered in onCreate turns home-key presses
 * into a fixed message to Unity.
 */
package com.solbevio.puzzlegame.dnmquest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.mopub.common.MoPub;
import com.unity3d.player.UnityPlayer;
import com.calvonia.adplugin.AdPlugIn;
import com.calvonia.adplugin.UnityCallback;
import com.calvonia.adplugin.CallType;
import com.calvonia.adplugin.SubscribeFunction;
import com.calvonia.adplugin.Pair;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The input, memory and lifecycle overrides below dereference unityPlayer without a null check, so
 * it must be assigned in onCreate before any of them can run.
 */
public class UnityPlayerActivity extends Activity{
	
	/**
	 * Created once in onCreate and quit in onDestroy. It is protected so subclasses reach the same
	 * instance.
	 */
	protected UnityPlayer unityPlayer;
	
	@Override protected void onCreate(Bundle savedInstanceState)
	{
	
		super.onCreate(savedInstanceState);
		// Android accepts window features only before content is added, so this call has to come
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// RGBX_8888 selects a 32-bit surface with no alpha channel for the window.
		getWindow().setFormat(PixelFormat.RGBX_8888);
		// The player is itself the view, so setContentView below makes it fill the activity.
		unityPlayer = new UnityPlayer(this);
		setContentView(unityPlayer);
		// Focus lets key events from the window reach the player view first.
		unityPlayer.requestFocus();

		/** for Adplugin **/

		AdPlugIn.setIsUseLoadingView(false);
		// Every AdPlugIn option setter runs before setMainActivity. New options belong above that
		// call to keep the same order.
		AdPlugIn.setIsUseFiA(true);
		AdPlugIn.setIsUseFiC(true);
		AdPlugIn.setIsUseUW(true);
		AdPlugIn.setIsUseFiFL(true);
		
		AdPlugIn.addFilterCountry("ALL");
		// The notification icon is the app's own icon resource id, read from ApplicationInfo.
		// These are static fields on AdPlugIn and are shared across the whole process.
		AdPlugIn.notifyIcon = this.getApplicationInfo().icon;
		// A raw resource id packaged with the app, not a file path.
		AdPlugIn.notifyAudio = R.raw.push_sound;
		
		AdPlugIn.setMainActivity(this, CallType.GOOGLE_PLAY, "YOUR_LICENSE_KEY", 
				 		"YOUR_APP_ID", "YOUR_APP_ID");

		// unityListener is an instance field, and field initializers run at construction, before
		// onCreate. It is therefore already non-null when registered here. The same holds for
		// homeKeyReceiver below.
		AdPlugIn.setUnityListener(unityListener);
		AdPlugIn.setShowInterstitialInterval(0);
		
		// The filter matches only ACTION_CLOSE_SYSTEM_DIALOGS, so every broadcast delivered to
		// homeKeyReceiver through this registration carries that action.
		registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
	
	/**
	 * Every handler with a body follows one pattern: look up the Pair for its SubscribeFunction
	 * index, log and drop the event if it is absent, otherwise send Pair.key as the target and
	 * Pair.value as the method. Missing subscriptions are not queued, so an event that fires
	 * before Unity subscribes is lost. Handlers that take a result but pass an empty string tell
	 * Unity only that the event occurred.
	 */
	private UnityCallback unityListener = new UnityCallback()
	{
		@Override
		public void onGaldeliaDeepLink(String result) {
			// The deep-link result string is forwarded unchanged as the payload.
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.GALDELIA_DEEP_LINK.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onGaldeliaDeepLinkListener subscribe function index not exist!!");
				return;
			}
			
			UnityPlayer.UnitySendMessage(p.key, p.value, result);

		}

		@Override
		public void onShowAd() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.SHOW_AD.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onShowAdListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");
		}
		
		@Override
		public void onBackPressed() {
			// MoPub is notified before the subscription lookup, so it sees the back press even
			// when Unity has no subscription.
			MoPub.onBackPressed(UnityPlayerActivity.this);
			
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.BACK_PRESSED.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onBackPressed subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");
		}

		@Override
		public void onBannerClick() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.BANNER_CLICK.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onBannerClickListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");
		}

		@Override
		public void onBannerFailed() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.BANNER_FAILED.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onBannerFailedListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");
		}

		@Override
		public void onBannerShow() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.BANNER_SHOW.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onBannerShowListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");
		}

		@Override
		public void onShowGDPRDialog(int result, String privacyUrl, String vendorListUrl) {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.SHOW_GDPR_DIALOG.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onShowGDPRDialogListener subscribe function index not exist!!");
				return;
			}
			
			// The fields are joined with "|". For example, result 1 with URLs "p" and "v" gives
			// "1|p|v". Java string concatenation turns a null URL into the text "null".
			String data = result + "|" + privacyUrl + "|" + vendorListUrl;
			
			UnityPlayer.UnitySendMessage(p.key, p.value, data);
		}

		@Override
		public void onGetGameCenterScores(int result, String message) {
			// The scores message is delivered in one of three shapes, always prefixed by the
			// result code and "|". The cases are: an empty message, a single non-array value
			// wrapped in brackets, or a JSON array split into several messages.
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.GET_GAME_CENTER_SCORES.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onGetGameCenterScoresListener subscribe function index not exist!!");
				return;
			}

			// An empty message sends only the prefix. For example, result 0 gives "0|".
			if (message.isEmpty()) {
				UnityPlayer.UnitySendMessage(p.key, p.value, result + "|");
			} else {
				try {
					// Any text not starting with "[" is wrapped as a one-element list without
					// parsing. For example, result 1 and "{a}" gives "1|[{a}]".
					if (!message.startsWith("[")) {
						UnityPlayer.UnitySendMessage(p.key, p.value, result + "|" + "[" + message + "]");
					} else {
						// Send the array to Unity in chunks of at most five entries
						JSONArray array = new JSONArray(message);
						// i advances by five at the end of each pass, so each pass covers array
						// entries i through i+4. For an array of length zero the loop body never
						// runs and Unity receives nothing.
						for (int i = 0; i < array.length();) {
							String chunk = result + "|[";
							int n = 0;
							while (n < 5) {
								// This stops the final, shorter chunk once the array runs out.
								if( n + i >= array.length() ){
									break;
								}
								// toString on a JSONObject or JSONArray element yields its JSON
								// text. A plain string element is emitted without its quotes.
								chunk = chunk + array.get(n + i).toString();
								// A comma follows every entry except the fifth in a chunk and the
								// array's last entry. With result 1 and seven entries, the first
								// message is "1|[e0,e1,e2,e3,e4]" and the second is "1|[e5,e6]".
								if (!(n == 5 - 1 || n + i == array.length() - 1)) {
									chunk = chunk + ",";
								}
								n += 1;
							}
							chunk = chunk + "]";
							// Each chunk goes out as a separate UnitySendMessage, so Unity
							// receives several messages carrying the same result prefix.
							UnityPlayer.UnitySendMessage(p.key, p.value, chunk);

							i += 5;
						}
					}
				} catch (JSONException e) {
					// Only the JSONArray constructor parses, and it throws before any chunk is
					// sent. Malformed input therefore sends nothing to Unity.
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFirebaseInfoboxIsNeedUpdate(int result) {
			// The int result is not part of the message, which is empty.
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FIREBASE_INFOBOX_IS_NEED_UPDATE.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFirebaseInfoboxIsNeedUpdateListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");
		}

		@Override
		public void onStartAudio() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.START_AUDIO.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onStartAudioListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");
		}

		@Override
		public void onFacebookLoginFailed() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FACEBOOK_LOGIN_FAILED.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFacebookLoginFailedListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");
		}

		@Override
		public void onFacebookGetGameFriendsFailed() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FACEBOOK_GET_GAME_FRIENDS_FAILED.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFacebookGetGameFriendsFailedListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");			
		}

		@Override
		public void onFriendsImageSuccess(String result) {
			// The result string is not forwarded. Unity receives an empty payload.
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FACEBOOK_GET_FRIENDS_IMAGE_SUCCESS.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFacebookGetFriendsImageSuccessListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");
		}

		@Override
		public void onPushAdStart() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.PUSH_AD_START.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onPushAdStartListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");
		}

		@Override
		public void onFacebookLoginSuccess() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FACEBOOK_LOGIN_SUCCESS.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFacebookLoginSuccessListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");
		}

		@Override
		public void onPushAdVideoStart() {
			// This no-argument overload and the String overload further down both look up
			// PUSH_AD_VIDEO_START, so both reach the same Unity target and method.
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.PUSH_AD_VIDEO_START.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onPushAdVideoStartListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");
		}

		@Override
		public void onFacebookGetFriendsScoreSuccess(String result) {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FACEBOOK_GET_FRIENDS_SCORE_SUCCESS.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFacebookGetFriendsScoreSuccessListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");
		}
		
		@Override
		public void onFinishReward(String result) {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FINISH_REWARD.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFinishRewardListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, result);			
		}

		@Override
		public void onPushAdVideoClick() {
			// PUSH_AD_VIDEO_CLICK is also used by the String overload further down, and both send
			// an empty payload.
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.PUSH_AD_VIDEO_CLICK.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onPushAdVideoClickListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");		
		}

		@Override
		public void onFirebaseIsNeedDownloadFile(int result) {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FIREBASE_IS_NEED_DOWNLOAD_FILE.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFirebaseIsNeedDownloadFileListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");			
		}

		@Override
		public void onFirebaseDownloadFileFailed(int result) {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FIREBASE_DOWNLOAD_FILE_FAILED.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFirebaseDownloadFileFailedListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");
		}

		@Override
		public void onFirebaseDownloadFileSuccess() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FIREBASE_DOWNLOAD_FILE_SUCCESS.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFirebaseDownloadFileSuccessListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");
		}

		@Override
		public void onPushAdVideoStart(String message) {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.PUSH_AD_VIDEO_START.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onPushAdVideoStartListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");
		}

		@Override
		public void onNetworkStateChanged(int result) {
			// The new network state is not included. Unity must query it separately if it needs
			// the value.
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.NETWORK_STATE_CHANGED.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onNetworkStateChanged subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");
		}

		@Override
		public void onFacebookReqPublishPermissionFailed() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FACEBOOK_REQ_PUBLISH_PERMISSION_FAILED.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFacebookReqPublishPermissionFailedListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");
		}

		@Override
		public void onSelectAlbumSuccess(String result) {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.SELECT_ALBUM_SUCCESS.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onSelectAlbumSuccessListener subscribe function index not exist!!");
				return;
			}
			// The album result string is passed through as-is.
			UnityPlayer.UnitySendMessage(p.key, p.value, result);			
		}

		@Override
		public void onFacebookSubmitScoreSuccess() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FACEBOOK_SUBMIT_SCORE_SUCCESS.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFacebookSubmitScoreSuccessListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");
		}

		@Override
		public void onFinishAudio() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FINISH_AUDIO.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFinishAudioListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");
		}

		@Override
		public void onFirebaseGetMetaDataFailed() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FIREBASE_GET_META_DATA_FAILED.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFirebaseGetMetaDataFailedListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");
		}

		@Override
		public void onGetProductPrice(String productId, String title, String price, boolean status) {
			// Unlike the other handlers, this one also checks the map itself for null. A missing
			// map returns silently with no log.
			if (AdPlugIn.unitysubscribemap == null) {
				return;
			}

			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.GET_PRODUCT_PRICE.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onGetProductPriceListener subscribe function index not exist!!");
				return;
			}
			
			String data = null;
			// The format is "productId:title:price:flag", with the flag 1 for true and 0 for
			// false. For example, "gem_pack:Gems:0.99:1". A colon inside any field makes the
			// fields ambiguous for the Unity side.
			data = productId + ":" + title + ":" + price + ":";
			
			// Only the boolean is converted. The three string fields are concatenated as given, so
			// a null field appears as "null".
			if( status )
				data += "1";
			else
				data += "0";
			
			Log.e("UnityPlayerNative", "onGetProductPriceListener::::: " + data);
			UnityPlayer.UnitySendMessage(p.key, p.value, data);
		}

		@Override
		public void onPurchaseID(String productId, boolean result, String price, String currency, String responseUrl, boolean bought) {
			// Logging happens before the lookup, so every purchase callback is logged even when no
			// Unity subscription exists.
			Log.e("UnityPlayerNative", "onPurchaseIDListener::::: " + productId + " ---- " + result + " ---- " + price + " ---- " + currency + " ---- " + responseUrl + " ---- " + bought);
			
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.PURCHASE_ID.getIndex());
			
			if (p == null) {
				Log.e("UnityPlayerNative", "onPurchaseIDListener subscribe function index not exist!!");
				return;
			}
			
			String data = null;
			
			// The six fields are separated by five colons each. For example, productId "gem",
			// result true, price "0.99", currency "USD", responseUrl "r" and bought false give
			// "gem:::::1:::::0.99:::::USD:::::r:::::0".
			data = productId + ":::::";
			if( result )
				data += "1";
			else
				data += "0";
			data += ":::::" + price + ":::::" + currency + ":::::" + responseUrl + ":::::";
			if( bought )
				data += "1";
			else
				data += "0";
			
			UnityPlayer.UnitySendMessage(p.key, p.value, data);
			// Logged after the send, under a separate tag, with only the price, currency and
			// response fields.
			Log.w("GameAnalytics", price + "---" + currency + "---" + responseUrl);
		}

		@Override
		public void onHideAd() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.HIDE_AD.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onHideAdListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");
		}

		@Override
		public void onClickAd() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.CLICK_AD.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onClickAdListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");	
		}

		@Override
		public void onAppWallClick(String result) {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.APP_WALL_CLICK.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onAppWallClick subscribe function index not exist!!");
				return;
			}
			
			// The app-wall result is forwarded unchanged.
			UnityPlayer.UnitySendMessage(p.key, p.value, result);			
		}

		@Override
		public void onPushAdVideoClick(String result) {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.PUSH_AD_VIDEO_CLICK.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onPushAdVideoClickListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");	
		}

		@Override
		public void onLocalVideoClose() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.LOCAL_VIDEO_CLOSE.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onLocalVideoCloseListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");		
		}

		@Override
		public void onPushAdVideoClose() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.PUSH_AD_VIDEO_CLOSE.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onPushAdVideoCloseListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");	
		}

		@Override
		public void onFacebookSubmitScoreFailed(int result) {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FACEBOOK_SUBMIT_SCORE_FAILED.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFacebookSubmitScoreFailedListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");	
		}

		// Both save and score results are accepted and discarded. Nothing reaches Unity for them.
		@Override
		public void onSaveResult(String result) {
		}

		@Override
		public void onScoreResult(String result) {
		}

		@Override
		public void onAppWallClose() {
			// The lookup index is APP_WALL_CLOSE. The log text names the callback without the
			// Listener suffix used elsewhere.
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.APP_WALL_CLOSE.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onAppWallClose subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");
		}

		@Override
		public void onAppWallExitApplication() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.APP_WALL_EXIT_APPLICATION.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onAppWallExitApplication subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");
		}

		@Override
		public void onFirebaseGetMetaDataSuccess(String result) {
			// The metadata result string is not forwarded. Unity gets an empty payload.
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FIREBASE_GET_META_DATA_SUCCESS.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFirebaseGetMetaDataSuccessListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");
		}

		@Override
		public void onFacebookGetFriendsScoreFailed() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FACEBOOK_GET_FRIENDS_SCORE_FAILED.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFacebookGetFriendsScoreFailedListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");			
		}

		@Override
		public void onFetchFailedAd() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FETCH_FAILED_AD.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFetchFailedAdListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");			
		}

		@Override
		public void onFacebookShareSuccess() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FACEBOOK_SHARE_SUCCESS.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFacebookShareSuccessListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");	
		}

		@Override
		public void onPushAdClick() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.PUSH_AD_CLICK.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onPushAdClickListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");	
		}

		@Override
		public void onFetchSuccessAd() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FETCH_SUCCESS_AD.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFetchSuccessAdListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");	
		}

		@Override
		public void onPushAdClose() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.PUSH_AD_CLOSE.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onPushAdCloseListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");			
		}

		@Override
		public void onFacebookInviteFailed() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FACEBOOK_INVITE_FAILED.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFacebookInviteFailedListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");			
		}

		@Override
		public void onFacebookReqPublishPermissionSuccess() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FACEBOOK_REQ_PUBLISH_PERMISSION_SUCCESS.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFacebookReqPublishPermissionSuccessListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");			
		}

		@Override
		public void onFirebaseInfoboxGetUpdateFailed() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FIREBASE_INFOBOX_GET_UPDATE_FAILED.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFirebaseInfoboxGetUpdateFailedListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");			
		}

		@Override
		public void onFacebookGetGameFriendsSuccess(String result) {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FACEBOOK_GET_GAME_FRIENDS_SUCCESS.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFacebookGetGameFriendsSuccessListener subscribe function index not exist!!");
				return;
			}
			// The game-friends result is forwarded unchanged, unlike the image and score success
			// handlers, which send empty strings.
			UnityPlayer.UnitySendMessage(p.key, p.value, result);			
		}

		@Override
		public void onNotFinishReward(String result) {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.NOT_FINISH_REWARD.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onNotFinishRewardListener subscribe function index not exist!!");
				return;
			}
			// The reward result string is passed through, as in onFinishReward.
			UnityPlayer.UnitySendMessage(p.key, p.value, result);
		}

		@Override
		public void onFacebookShareFailed() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FACEBOOK_SHARE_FAILED.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFacebookShareFailedListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");		
		}

		@Override
		public void onFacebookInviteSuccess() {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FACEBOOK_INVITE_SUCCESS.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFacebookInviteSuccessListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, "");	
		}

		@Override
		public void onFriendsImageFailed(String result) {
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FACEBOOK_GET_FRIENDS_IMAGE_FAILED.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFacebookGetFriendsImageFailedListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, result);	
		}

		@Override
		public void onGetScoresFailed(String result) {
			// The index used is FIREBASE_GET_SCORES_FAILED, and the failure text is forwarded as
			// the payload.
			Pair p = AdPlugIn.unitysubscribemap.get(SubscribeFunction.FIREBASE_GET_SCORES_FAILED.getIndex());
			if (p == null) {
				Log.e("UnityPlayerNative", "onFirebaseGetScoresFailedListener subscribe function index not exist!!");
				return;
			}
			UnityPlayer.UnitySendMessage(p.key, p.value, result);
		}
	};
	
	private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
		// The extra key and the two reason values that onReceive compares against.
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				// The reason extra comes from the system. TextUtils.equals tolerates null, so a
				// broadcast without a reason matches neither branch and is ignored.
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					// home key处理点
					Log.d("home", "-----------home-------------");
					// This message bypasses unitysubscribemap and always targets the fixed object
					// "SDKobject" and method "HomeCallBack". That object must exist in the Unity
					// scene for the call to land.
					UnityPlayer.UnitySendMessage("SDKobject", "HomeCallBack", "");
				} else if (TextUtils.equals(reason, SYSTEM_RECENT_APPS)) {
					// long press home key or activity_manager_menu_key处理点
				}
			}
		}
	};
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only MoPub needs the restart notice; Unity and AdPlugIn are not told.
		MoPub.onRestart(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// AdPlugIn's start hook runs before MoPub's.
		AdPlugIn.onGameCenterStart();
		MoPub.onStart(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// AdPlugIn resumes before the Unity player, and MoPub last.
		AdPlugIn.adpluginOnResume();

		unityPlayer.resume();
		
		MoPub.onResume(this);		
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The player pauses right after the framework pause, then MoPub.
		unityPlayer.pause();
		MoPub.onPause(this);	
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		// AdPlugIn's stop hook mirrors its start hook in onStart.
		AdPlugIn.onGameCenterStop();
		
		MoPub.onStop(this);
	}
	
	@Override
	protected void onDestroy() {
		// The player, MoPub and the AdPlugIn flush are all torn down before super.onDestroy runs.
		unityPlayer.quit();
		MoPub.onDestroy(this);		
		AdPlugIn.flushMixpanel();

		super.onDestroy();
	}
	
	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override public boolean onKeyUp(int keyCode, KeyEvent event)     { return unityPlayer.injectEvent(event); }
	/**
	 * Each of these returns injectEvent's result, so Android treats the event as consumed exactly
	 * when the player reports it handled.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)   { return unityPlayer.injectEvent(event); }
	@Override public boolean onTouchEvent(MotionEvent event)          { return unityPlayer.injectEvent(event); }
	@Override public boolean onGenericMotionEvent(MotionEvent event)
	{ return unityPlayer.injectEvent(event); }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) { 
		// Only ACTION_MULTIPLE events, which carry repeated keys or a character sequence, are
		// injected directly here. Down and up actions take the normal dispatch path, which reaches
		// onKeyDown and onKeyUp above when no view consumes them.
		switch(event.getAction()){
        case KeyEvent.ACTION_MULTIPLE:
        	return unityPlayer.injectEvent(event);
			
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	
	
	/**
	 * A low-memory signal is passed straight to the player after the framework handles it.
	 */
	@Override public void onLowMemory()                               { super.onLowMemory(); unityPlayer.lowMemory(); }
	@Override public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Only the RUNNING_CRITICAL level triggers the player's low-memory handling. Other levels,
		// such as UI_HIDDEN or BACKGROUND, reach only the framework.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
		  unityPlayer.lowMemory();
		}
	}
	/**
	 * Configuration and focus changes go to the player after the framework has applied them.
	 */
	@Override public void onConfigurationChanged(Configuration newConfig) { super.onConfigurationChanged(newConfig); unityPlayer.configurationChanged(newConfig); }
	@Override public void onWindowFocusChanged(boolean hasFocus)      { super.onWindowFocusChanged(hasFocus); unityPlayer.windowFocusChanged(hasFocus); }
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
	  // Storing the new intent makes later getIntent calls return it. Nothing else is done with it
	  // here.
	  setIntent(intent);
	}

	@Override
	public void onBackPressed() {
		// The framework handles the press first, which by default finishes the activity. AdPlugIn
		// is told afterwards.
		super.onBackPressed();
		AdPlugIn.onBackPressed();
	}
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three AdPlugIn handlers receive every result in this fixed order, whatever the
		// requestCode.
		AdPlugIn.onGameCenterActivityResult(requestCode, resultCode, data);
		AdPlugIn.onIAPActivityResult(requestCode, resultCode, data);
		AdPlugIn.onAdpluginActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// AdPlugIn receives every permission result, whatever the requestCode.
		AdPlugIn.onAdpluginRequestPermissionsResult(requestCode, permissions, grantResults);
		
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

}
