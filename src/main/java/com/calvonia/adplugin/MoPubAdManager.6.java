package com.calvonia.adplugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.ConsentStatusChangeListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;
import com.solbevio.puzzlegame.dnmquest.StringResolver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MoPubAdManager {
	private String[] interstitialUnitIds;
	private String[] interstitialGroupUnitIds;
	PersonalInfoManager personalInfoManager;
	private RelativeLayout bannerLayout;
	private ArrayList<MoPubView> bannerViews;
	private ArrayList<MoPubView> bannerViews2;
	private String currentAdUnitId;
	private ArrayList<String> unitIdList;
	private ArrayList<String> loadedRewardedVideos;
	private String[] interstitialKeys;
	private JSONObject adConfig;
	private Map<String, MoPubInterstitial> interstitialsByKey;
	private Map<String, Integer> interstitialRetriesByKey;
	private Map<MoPubInterstitial, Long> interstitialLoadTimes;
	private Map<MoPubInterstitial, Integer> interstitialRetryCounts;
	private Activity activity = null;
	private boolean initialized2;
	private boolean adsEnabled;
	final String logTag;
	private long lastBannerLoadTime;
	private long lastInterstitialLoadTime;
	private long lastInterstitialShowTime;
	private long lastRequestTime2;
	private boolean rewardGranted;
	private ArrayList<ArrayList<MoPubInterstitial>> interstitialGroups;
	private Map<ArrayList<MoPubInterstitial>, Long> interstitialGroupLoadTimes;
	private Map<ArrayList<String>, Integer> keyGroupCounts;
	private MoPubInterstitial currentInterstitial;
	private ArrayList<ArrayList<String>> interstitialKeyGroups;
	final String eventTag;
	private ArrayList<ArrayList<String>> activeKeyGroups;
	private String currentKey;
	private long lastFetchSuccess;
	private long firstStartMillis;
	
    public void reportSessionTime() {
		long timeSinceCurrentFetch = (System.currentTimeMillis() - lastFetchSuccess) / 1000L;
		if (timeSinceCurrentFetch > 0L) {
			long timeSinceFirstStart = (System.currentTimeMillis() - firstStartMillis) / 1000L;
			String eventSuffix = StringResolver.resolve("");
			if (AdPlugIn.getIsUseFiA() && isSupported()) {
				Bundle bundle = new Bundle();
				bundle.putLong(StringResolver.resolve(""), timeSinceCurrentFetch);
				bundle.putLong(StringResolver.resolve(""), timeSinceFirstStart);
				AdPlugIn.firebaseEvent(StringResolver.resolve("") + eventSuffix, bundle);
			}
			if (AdPlugIn.getIsUseTG() && isTGAReady() && isWithinFourDays()) {
				JSONObject mPayload = new JSONObject();
				try {
					mPayload.put(StringResolver.resolve(""), timeSinceCurrentFetch);
					mPayload.put(StringResolver.resolve(""), timeSinceFirstStart);
					AdPlugIn.TGAAdEvent(StringResolver.resolve("") + eventSuffix, mPayload);
				} catch (JSONException e) {
	        		e.printStackTrace();
	        	}
			}
		}
    }
	
	// Sends the events stored for earlier days and removes them from the preferences
	public void sendStoredEvents() {
		try {
			long timeMs = AdPlugIn.getRealNetUTCTimeSec();
			if (0 == timeMs) {
				timeMs = new Date().getTime() / 1000L;
			}
			Date date1 = new Date(timeMs * 1000L);
			SimpleDateFormat dateFormat = new SimpleDateFormat(StringResolver.resolve(""));
			dateFormat.setTimeZone(TimeZone.getTimeZone(StringResolver.resolve("")));
			String todayDateStr = dateFormat.format(date1);
			SharedPreferences prefs = activity.getSharedPreferences(StringResolver.resolve(""),
				Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			Map<String, ?> daysMap = prefs.getAll();
			boolean editorNeedsApply = false;
			Set<String> daysSet = daysMap.keySet();
			Iterator<String> setIterator = daysSet.iterator();
			while (setIterator.hasNext()) {
				String keyString = setIterator.next();
				if (todayDateStr.contentEquals(keyString)) {
					continue;
				}
				String dailySessions = (String) daysMap.get(keyString);
				if (dailySessions.isEmpty()) {
					continue;
				}
				int year = Integer.valueOf(keyString.substring(0, 4));
				int month = Integer.valueOf(keyString.substring(5, 7));
				int day = Integer.valueOf(keyString.substring(8, 10));
				Date date2 = new Date(year - 1900, month - 1, day);
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(date2.getTime());
				calendar.add(Calendar.MILLISECOND,
					calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
				Date date = new Date(calendar.getTimeInMillis());
				JSONObject dailySessionsJson = new JSONObject(dailySessions);
				Iterator<String> sessionsIterator = dailySessionsJson.keys();
				while (sessionsIterator.hasNext()) {
					JSONObject session = dailySessionsJson.getJSONObject(sessionsIterator.next());
					AdPlugIn.TGAAdEventUTC(StringResolver.resolve(""), session, date);
				}
				editor.remove(keyString);
				editorNeedsApply = true;
			}
			if (editorNeedsApply) {
				editor.apply();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	public boolean hasLoadedBanners() {
		if (bannerViews2 == null) {
			return false;
		}
		return bannerViews2.size() > 0;
	}
	
	public void loadBannerAds() {
		if (bannerViews == null) {
			return;
		}
		boolean isLoadedRecently = false;
		if (0 != lastBannerLoadTime) {
			isLoadedRecently = (System.currentTimeMillis() - lastBannerLoadTime < 60L * 1000L);
		}
		if (isLoadedRecently || hasLoadedBanners()) {
			return;
		}
		lastBannerLoadTime = System.currentTimeMillis();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (MoPubView bannerView : bannerViews) {
					bannerView.loadAd();
				}
			}
		});
	}

	public void showBanners() {
		final String theLogTag = logTag;
		final String theLogMessage = StringResolver.resolve("");
		Log.d(theLogTag, theLogMessage);
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (bannerViews == null) {
						return;
					}
					for (MoPubView bannerView : bannerViews) {
						bannerView.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	public void hideBanners() {
		if (bannerViews == null) {
			return;
		}
		if (bannerViews.size() <= 0) {
			return;
		}
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bannerViews == null) {
					return;
				}
				for (MoPubView bannerView : bannerViews) {
					bannerView.setVisibility(View.GONE);
				}
			}
		});
    }
	
	public int getBannerHeight2() {
		if (AdPlugIn.isPad(activity)) {
    		return DisplayUtil.dpToPx(activity, 90.0F);
    	}
		return DisplayUtil.dpToPx(activity, 50.0F);
    }
	
	private void initMoPub(String firstUnitId) {
		if (initialized2) {
			return;
		}
		SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(firstUnitId);
		configBuilder.withLogLevel(MoPubLog.LogLevel.INFO);
		MoPub.initializeSdk(activity, configBuilder.build(), new SdkInitializationListener() {
			@Override
			public void onInitializationFinished() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						adsEnabled = true;
					}
				}, 2000L);
				if (personalInfoManager != null && personalInfoManager.shouldShowConsentDialog() ||
						AdPlugIn.getIsUseOwnGDPRDialogTestMode()) {
					if (AdPlugIn.getIsUseOwnGDPRDialog()) {
						showConsentDialog(true);
					} else {
						personalInfoManager.loadConsentDialog(new ConsentDialogListener() {
						    @Override
						    public void onConsentDialogLoaded() {
						        if (personalInfoManager != null) {
						            personalInfoManager.showConsentDialog();
						        }
						    }
	
						    @Override
						    public void onConsentDialogLoadFailed(final MoPubErrorCode errorCode) {
						        Log.e(StringResolver.resolve(""),
							        StringResolver.resolve("")
						            + errorCode.toString());
						        reportGdprConsent();
						    }
						});
					}
				} else {
					reportGdprConsent();
					if (AdPlugIn.getIsUseOwnGDPRDialog()) {
						showConsentDialog(false);
					}
				}
			}
		});
		personalInfoManager = MoPub.getPersonalInformationManager();
		if (personalInfoManager != null) {
			ConsentStatusChangeListener consentStatusChangeListener = new ConsentStatusChangeListener() {
				@Override
				public void onConsentStateChange(
					ConsentStatus oldConsentStatus,
					ConsentStatus newConsentStatus,
					boolean canCollectPersonalInformation) {
					
					if (personalInfoManager != null && personalInfoManager.shouldShowConsentDialog() ||
							AdPlugIn.getIsUseOwnGDPRDialogTestMode()) {
						if (AdPlugIn.getIsUseOwnGDPRDialog()) {
							showConsentDialog(true);
						} else {
							personalInfoManager.loadConsentDialog(new ConsentDialogListener() {
							    @Override
							    public void onConsentDialogLoaded() {
							        if (personalInfoManager != null) {
							            personalInfoManager.showConsentDialog();
							        }
							    }
	
							    @Override
							    public void onConsentDialogLoadFailed(final MoPubErrorCode errorCode) {
							        Log.e(StringResolver.resolve(""),
								        StringResolver.resolve("")
							            + errorCode.toString());
							        reportGdprConsent();
							    }
							});
						}
					} else {
						reportGdprConsent();
					}
				}
			};
			personalInfoManager.subscribeConsentStatusChangeListener(consentStatusChangeListener);
		}
		ImpressionListener impressionListener = new ImpressionListener() {
			@Override
			public void onImpression(String adUnitId, ImpressionData impressionData) {
				if (impressionData != null) {
					JSONObject impressionObj = impressionData.getJsonRepresentation();
					reportRoiEvent(impressionObj);
				}
			}
		};
		ImpressionsEmitter.addListener(impressionListener);
		initialized2 = true;
	}
	
	public void initRewardedVideos(String[] adUnitIdStrings) {
		if (unitIdList != null) {
			unitIdList.clear();
			loadedRewardedVideos.clear();
			lastRequestTime2 = 0L;
		}
		rewardGranted = false;
		unitIdList = new ArrayList<>();
		loadedRewardedVideos = new ArrayList<>();
		if (adUnitIdStrings.length > 0) {
			initMoPub(adUnitIdStrings[0]);
		}
		for (String unitIdString : adUnitIdStrings) {
			unitIdList.add(unitIdString);
		}
		MoPubRewardedVideoListener rewardedVideoListener = new MoPubRewardedVideoListener() {
			
    		@Override
    		public void onRewardedVideoStarted(String adUnitId) {
    			Log.d(StringResolver.resolve(""),
				StringResolver.resolve("") + adUnitId);
    			if (AdPlugIn.getIsUseGA()) {
    				AdPlugIn.setIsGASNoEnd(true);
    			}
    			notifyAdShown();	
    			notifyAudioStart();
    		}

            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {
        		Log.d(StringResolver.resolve(""),
				StringResolver.resolve("") + adUnitId);
            	loadedRewardedVideos.add(adUnitId);
            }

            @Override
            public void onRewardedVideoLoadFailure(String adUnitId,
                                                   MoPubErrorCode errorCode) {
            	Log.e(StringResolver.resolve(""),
				StringResolver.resolve("") +
				adUnitId +
				StringResolver.resolve("") +
				errorCode);
            	lastRequestTime2 = 0L;
            }

            @Override
            public void onRewardedVideoPlaybackError(String adUnitId,
                                                     MoPubErrorCode errorCode) {
            	Log.e(StringResolver.resolve(""),
				StringResolver.resolve("") +
				adUnitId +
				StringResolver.resolve("") +
				errorCode);
            	lastRequestTime2 = 0L;
            	if (AdPlugIn.getIsUseGA()) {
    				AdPlugIn.setIsGASNoEnd(false);
    			}
            	notifyRewardNotFinished(adUnitId);
            	notifyAudioFinish();
            	notifyAdHidden();
            }

            @Override
            public void onRewardedVideoClicked(String adUnitId) {
              	Log.d(StringResolver.resolve(""),
				StringResolver.resolve("") +
				adUnitId);
          		incrementTotalCount();
          		getDailyCount3();
          		incrementDailyCount22();
  				getDailyCount();
            }

            @Override
            public void onRewardedVideoClosed(String adUnitId) {
            	finishAdCycle(adUnitId);
            }

            @Override
            public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
                Log.d(StringResolver.resolve(""),
				StringResolver.resolve("") +
                reward.isSuccessful() +
				StringResolver.resolve("") +
				reward.getLabel() +
				StringResolver.resolve("") +
				reward.getAmount());
                rewardGranted = true;
            }
        };
		MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);
	}
	
	private void saveDailyCount2(int dailyCount) {
		SimpleDateFormat df = new SimpleDateFormat(StringResolver.resolve(""));
		Date date1 = new Date();
		SharedPreferences prefs = activity.getSharedPreferences(StringResolver.resolve(""),
			Context.MODE_PRIVATE);
		String key = StringResolver.resolve("") + df.format(date1);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, dailyCount);
		editor.apply();
	}

	public void setInterstitialUnitIds(String[] unitIds) {
		int length = unitIds.length;
		if (length > 0) {
			interstitialKeys = new String[length];
			for (int index = 0; index < length; index++) {
				String key = StringResolver.resolve("") + index;
				interstitialKeys[index] = key;
			}
			interstitialUnitIds = unitIds;
			initInterstitials(interstitialKeys, unitIds);
		}
	}
	
	private void saveDailyValue(int value) {
		SimpleDateFormat df = new SimpleDateFormat(StringResolver.resolve(""));
		Date date1 = new Date();
		SharedPreferences prefs = activity.getSharedPreferences(StringResolver.resolve(""),
			Context.MODE_PRIVATE);
		String key = StringResolver.resolve("") + df.format(date1);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	// Each entry holds a group of unit ids; every unit gets a key built from its group and position
	public void setInterstitialUnitGroups(String[] unitGroups) {
		interstitialKeyGroups.clear();
		int length = unitGroups.length;
		if (length > 0) {
			ArrayList<String> keys = new ArrayList<>();
			ArrayList<String> unitIds = new ArrayList<>();
			for (int groupIndex = 0; groupIndex < length; groupIndex++) {
				String[] groupUnitIds = unitGroups[groupIndex].split(StringResolver.resolve(""));
				int groupLength = groupUnitIds.length;
				ArrayList<String> groupKeys = new ArrayList<>();
				for (int unitIndex = 0; unitIndex < groupLength; unitIndex++) {
					String key = StringResolver.resolve("") + groupIndex
						+ StringResolver.resolve("") + unitIndex;
					keys.add(key);
					unitIds.add(groupUnitIds[unitIndex]);
					groupKeys.add(key);
				}
				interstitialKeyGroups.add(groupKeys);
			}
			initInterstitials(keys.toArray(new String[keys.size()]),
				unitIds.toArray(new String[unitIds.size()]));
		}
	}

	private boolean isLastInGroup(String key) {
		for (Map.Entry<ArrayList<String>, Integer> entry : keyGroupCounts.entrySet()) {
			ArrayList<String> groupKeys = entry.getKey();
			if (groupKeys.contains(key) && groupKeys.indexOf(key) == groupKeys.size() - 1) {
				return true;
			}
		}
		return false;
	}

	private void addToGroupCount(String key, int amount) {
		for (Map.Entry<ArrayList<String>, Integer> entry : keyGroupCounts.entrySet()) {
			if (entry.getKey().contains(key)) {
				entry.setValue(entry.getValue() + amount);
				break;
			}
		}
	}
}
