/*
 * Drives MoPubAdManager through the game's start activity and checks the messages it sends to
 * Unity through UnityPlayer.sentMessages, along with view and SDK state. Before each test every
 * Unity message is subscribed, a fresh activity is built, and the log is cleared, so only the
 * test's own messages count. Loads finish on the main looper and on the manager's threads, so
 * tests poll with waitUntil instead of asserting right after a call.
 */
package com.calvonia.adplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubView;
import com.mopub.network.AdLoader;
import com.mopub.network.ImpressionData;
import com.solbevio.puzzlegame.dnmquest.UnityHostLauncherTest;
import com.solbevio.puzzlegame.dnmquest.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The ad jobs, from the game's start activity: the activity hands itself to AdPlugIn, which
 * starts MoPubAdManager; the test plays the Unity host (subscriptions, calls) and the ad SDK
 * answers through its stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MoPubAdManagerTest {
    private UnityPlayerActivity activity;
    private MoPubAdManager ads;

    @Before
    public void start() {
        UnityHostLauncherTest.subscribeAll();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ads = MoPubAdManager.getInstance();
        // Messages sent while the activity started are cleared, so the assertions see only what
        // each test triggers.
        UnityPlayer.sentMessages.clear();
    }

    @After
    public void resetFlags() {
        // The flag is static, so without this reset the consent test would leave it set for the
        // tests that run after it.
        AdPlugIn.isUseOwnGDPRDialog = false;
    }

    /** Runs the main looper (and lets the manager's own threads run) until the condition holds. */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Three seconds of looper time let delayed posts run first. After that, up to 500 rounds
        // of idling with 20 ms sleeps give background threads about ten more seconds, and the
        // final assert fails the test if the condition never held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    private static void waitForMessage(String message) throws Exception {
        waitUntil(() -> UnityPlayer.sentMessages.contains(message));
    }

    /**
     * Sets the unit list, starts loading, waits until one interstitial is ready, shows it, and
     * returns once Unity has been told the ad was hidden.
     */
    private void loadAndShowInterstitial(String unitId) throws Exception {
        ads.loadInterstitials(new String[] {unitId});
        ads.loadInterstitials();
        waitUntil(() -> ads.hasReadyInterstitial());
        ads.showInterstitial();
        waitForMessage("UnityHost|HIDE_AD|");
    }

    private List<MoPubView> banners() {
        List<MoPubView> found = new ArrayList<>();
        collectBanners(activity.getWindow().getDecorView(), found);
        return found;
    }

    /**
     * Depth-first walk from the decor view; a MoPubView's own children are not searched.
     */
    private static void collectBanners(View view, List<MoPubView> found) {
        if (view instanceof MoPubView) {
            found.add((MoPubView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectBanners(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void interstitialIsLoadedShownAndHiddenForUnity() throws Exception {
        loadAndShowInterstitial("inter-unit");

        List<String> sent = UnityPlayer.sentMessages;
        assertTrue(sent.contains("UnityHost|FETCH_SUCCESS_AD|"));
        // HIDE_AD is present because the helper waited for it; this checks that SHOW_AD was logged
        // before it.
        assertTrue(sent.indexOf("UnityHost|SHOW_AD|") < sent.indexOf("UnityHost|HIDE_AD|"));
        assertFalse(ads.hasReadyInterstitial());
    }

    @Test
    public void keyedInterstitialReportsShownOnlyWhenShown() throws Exception {
        ads.setInterstitialUnitIds(new String[] {"inter-a", "inter-b"});
        // Setting the unit ids starts loading on its own, so no load call is made here.
        waitUntil(() -> ads.hasReadyUnit());
        assertTrue(UnityPlayer.sentMessages.contains("UnityHost|FETCH_SUCCESS_AD|"));
        assertFalse(UnityPlayer.sentMessages.contains("UnityHost|SHOW_AD|"));

        // The pick returns the key of the ready unit, "0" for the first one, and shows it, which
        // is why SHOW_AD appears only after this call.
        assertEquals("0", ads.pickInterstitialUnit());
        waitForMessage("UnityHost|HIDE_AD|");
        assertTrue(UnityPlayer.sentMessages.contains("UnityHost|SHOW_AD|"));
    }

    @Test
    public void groupedInterstitialIsFoundReadyAndShown() throws Exception {
        // the group separator is hidden (""): "ab" is the group of units "a" and "b", keys 00 and 01
        ads.setInterstitialUnitGroups(new String[] {"ab", "c"});
        waitUntil(() -> ads.hasReadyGroupUnit());
        assertEquals("00", ads.pickInterstitialGroupUnit());
        waitForMessage("UnityHost|SHOW_AD|");
    }

    @Test
    public void savedCursorOnTheFallbackUnitStillEndsThePick() throws Exception {
        ads.setInterstitialUnitIds(new String[] {"inter-a", "inter-b", "inter-c"});
        ads.interstitialKeyCursor = 2; // restored cursor on the last unit, as after the list shrank
        // The pick runs on its own thread, and the five-second get turns a pick that never returns
        // into a timeout failure instead of a hung run.
        FutureTask<String> pick = new FutureTask<>(() -> ads.pickInterstitialUnit(0));
        new Thread(pick).start();
        assertEquals("", pick.get(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the SDK's start ends
    }

    @Test
    public void rewardedGroupsReplacedWhileALoadIsQueuedLoadTheNewGroup() throws Exception {
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager network = shadowOf(manager);
        NetworkInfo connected = manager.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null); // the loader waits while the SDK starts
        ads.initRewardedVideoGroups(new String[] {"g"});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        network.setActiveNetworkInfo(connected);
        // Waits up to about three seconds (150 × 20 ms) until the main looper has queued work, the
        // load posted once the network is back, before the groups are replaced.
        for (int i = 0; i < 150 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        ads.initRewardedVideoGroups(new String[] {"h"}); // the queued load is for the dropped group [g]
        waitUntil(() -> ads.hasReadyRewardedGroupUnit());
    }

    @Test
    public void rewardedVideoFinishesWithItsReward() throws Exception {
        ads.initRewardedVideos(new String[] {"reward-unit"});
        ads.loadRewardedVideos();
        waitUntil(() -> ads.hasReadyRewardedVideo());

        ads.showRewardedVideo();
        waitForMessage("UnityHost|FINISH_REWARD|reward-unit");
        List<String> sent = UnityPlayer.sentMessages;
        assertTrue(sent.indexOf("UnityHost|SHOW_AD|") < sent.indexOf("UnityHost|FINISH_REWARD|reward-unit"));
        assertTrue(sent.contains("UnityHost|HIDE_AD|"));
        // The reward went through, so the not-finished message for this unit must be absent.
        assertFalse(sent.contains("UnityHost|NOT_FINISH_REWARD|reward-unit"));
    }

    @Test
    public void bannersAreCreatedShownHiddenAndMeasured() throws Exception {
        ads.initBanners(new String[] {"banner-unit"});
        ads.loadBannerAds();
        // BANNER_SHOW is sent once a banner has loaded, so its view is in the tree where banners()
        // finds it.
        waitForMessage("UnityHost|BANNER_SHOW|");
        MoPubView banner = banners().get(0);

        ads.hideBanners();
        assertEquals(View.GONE, banner.getVisibility());
        ads.showBanners();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The expected height is 50 dp converted to pixels for the activity's density.
        assertEquals(DisplayUtil.dpToPx(activity, 50), ads.getBannerHeight());
    }

    @Test
    public void nativeAdIsLoadedAndShown() throws Exception {
        ads.loadNativeAd("native-unit", 300, 250, 1f);
        // isNativeAdLoaded returns a Boolean that can be null, so it is checked for null before
        // unboxing.
        waitUntil(() -> ads.isNativeAdLoaded() != null && ads.isNativeAdLoaded());

        ads.showAdView();
        assertTrue(activity.findViewById(R.id.native_title).isShown());
    }

    @Test
    public void consentChangeAsksUnityForItsOwnDialog() throws Exception {
        AdPlugIn.isUseOwnGDPRDialog = true;
        ads.initRewardedVideos(new String[] {"reward-unit"});
        // One idle lets the setup's posts run; the log is then cleared, so get(0) is the message
        // caused by the consent change.
        shadowOf(Looper.getMainLooper()).idle();
        UnityPlayer.sentMessages.clear();

        ads.setGdprConsent(true);
        assertTrue(MoPub.canCollectPersonalInformation());
        assertEquals("UnityHost|SHOW_GDPR_DIALOG|0||", UnityPlayer.sentMessages.get(0));
    }

    @Test
    public void impressionRevenueReachesTheRoiProperties() throws Exception {
        JSONObject impression = new JSONObject().put("", "interstitial").put("publisher_revenue", 0.002);
        // Registering impression data for the unit before it loads gives the show a revenue to
        // report.
        AdLoader.getMapAdPrice().put("priced-unit", new ImpressionData(impression));
        loadAndShowInterstitial("priced-unit");

        // Every key is hidden as "": the day's date is set under "" in the ROI user properties.
        assertTrue(ThinkingAnalyticsSDK.sharedInstance(activity, AdPlugIn.getTGARoiAppID()).userProperties.has(""));
    }

    @Test
    public void sessionTimeCountsFromTheActivitysResume() throws Exception {
        List<Bundle> params = FirebaseAnalytics.getInstance(activity).eventParams;
        int before = params.size();
        ads.reportSessionTime();
        assertEquals("no whole second since the resume yet", before, params.size());
        // Sleeping past one second means the second report covers at least one whole second.
        Thread.sleep(1100);
        ads.reportSessionTime();
        // both times go under the hidden key "": the time since the first start, put last, stays
        assertTrue(params.get(params.size() - 1).getLong("") >= 1);
    }

    @Test
    public void amazonBidKeywordsReachTheBanners() throws Exception {
        ads.initBanners(new String[] {"banner-unit"});
        ads.loadAds("amazon-app-key", "slot-1");
        // The expected keywords are the slot id joined with the banner size 320x50; waitUntil
        // allows for the bid arriving after the load.
        waitUntil(() -> "slot-1:320x50".equals(banners().get(0).getKeywords()));
    }
}
