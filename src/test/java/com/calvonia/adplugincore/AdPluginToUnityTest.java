package com.calvonia.adplugincore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvonia.appwall.AppWall;
import com.calvonia.appwall.AppWallActivity;
import com.calvonia.appwall.ExitActivity;
import com.calvonia.promotion.PromotionActivity;
import com.calvonia.promotion.VideoActivity;
import com.solbevio.puzzlegame.dnmquest.UnityHostLauncherTest;
import com.solbevio.puzzlegame.dnmquest.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The app wall, promotion and video screens opened through the plugin that the game starts, and
 * their events as Unity receives them. The screens look their layouts up by hidden names, so
 * they are built from their intents without onCreate/onResume running into that lookup; all
 * extras go under one hidden key, so only the last one put survives.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPluginToUnityTest {
	private UnityPlayerActivity game;

	@Before
	public void startGame() {
		UnityHostLauncherTest.subscribeAll();
		game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		UnityPlayer.sentMessages.clear();
	}

	private Intent nextStarted(Class<?> screen) {
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void wallAndExitScreenOpenAndClosingReachesUnity() {
		AdPlugin.getInstance().showAppWall(1);
		// the wall list (hidden URL) is not downloaded, so the toggle opens the exit screen
		AdPlugin.getInstance().toggleAppWall();
		Intent exit = nextStarted(ExitActivity.class);

		AppWall wall = new AppWall(game);
		wall.setMode(1);
		wall.openWall();
		assertEquals(1, nextStarted(AppWallActivity.class).getIntExtra("", 0));
		wall.openWallWithFlag();
		assertTrue(nextStarted(AppWallActivity.class).getBooleanExtra("", false));

		Robolectric.buildActivity(ExitActivity.class, exit).get().onBackPressed();
		assertEquals(Arrays.asList("UnityHost|APP_WALL_CLOSE|"), UnityPlayer.sentMessages);
	}

	@Test
	public void toggleBeforeAnyWallOpensTheExitScreen() {
		AppWallManager manager = new AppWallManager();
		manager.attach(game);
		manager.toggle();
		nextStarted(ExitActivity.class);
	}

	@Test
	public void videoWhoseAssetCannotBeOpenedStaysUnloaded() {
		AdPlugin.getInstance().loadVideo("missing.mp4", 320, 240);
		ShadowLooper.idleMainLooper();
		assertFalse(AdPlugin.getInstance().isVideoLoaded());
	}

	@Test
	public void promotionScreenOpensAndItsStartReachesUnity() {
		AdPlugin.getInstance().openPromotionActivity("ad", "app", 1);
		assertEquals(1, nextStarted(PromotionActivity.class).getIntExtra("", 0));
		assertEquals(Arrays.asList("UnityHost|PUSH_AD_START|"), UnityPlayer.sentMessages);
	}

	@Test
	public void preparedVideoIsThePendingPromotionAndOpensWithStartAndCloseToUnity() {
		String media = "http://127.0.0.1/promo.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(1000, 0));
		VideoManager.getInstance().prepareVideoUrl(game, "app", media, 320, 240);
		ShadowLooper.idleMainLooper();
		assertTrue(AdPlugin.getInstance().isPromotionReady());

		AdPlugin.getInstance().showPendingPromotion();
		Intent video = nextStarted(VideoActivity.class);
		assertEquals(240, video.getIntExtra("", 0));

		Robolectric.buildActivity(VideoActivity.class, video).create().get().onBackPressed();
		assertEquals(Arrays.asList("UnityHost|PUSH_AD_VIDEO_START|", "UnityHost|PUSH_AD_VIDEO_CLOSE|"),
				UnityPlayer.sentMessages);
	}
}
