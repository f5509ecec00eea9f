/*
 * Drives the game's activity under Robolectric and checks what the Play Games manager and the
 * profile-picture loader send to Unity. Each test starts signed out, with every event routed to
 * "UnityHost", a freshly started UnityPlayerActivity and an emptied message list, so the
 * assertions see only the messages the test itself causes. Work posted to the main looper runs
 * only when the looper is idled. The picture test also waits on a download that runs off the main
 * thread, polling the message list while idling the looper.
 */
package com.calvonia.adplugin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.ImageRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.solbevio.puzzlegame.dnmquest.UnityHostLauncherTest;
import com.solbevio.puzzlegame.dnmquest.UnityPlayerActivity;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Play Games scores and achievements, and the Facebook profile picture, as the game starts them. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesAndPictureTest {
	/**
	 * The activity started before each test; its string resources and files directory are what the
	 * assertions compare against.
	 */
	private Activity activity;

	@Before
	public void startGame() {
		// Clearing the account before the activity starts keeps an earlier test's player from
		// being picked up by this start.
		GoogleSignIn.setSignedInAccount(null);
		// Routes every event to the "UnityHost" object that the expected messages begin with, and
		// ends any event tracker left by an earlier test.
		UnityHostLauncherTest.subscribeAll();
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// Starting the activity can send messages of its own; clearing here leaves only those the
		// test causes.
		UnityPlayer.sentMessages.clear();
	}

	/** The player's id goes under the hidden prefs key "" that other parts keep numbers under: sign out for them. */
	@After
	public void signOut() {
		GoogleSignIn.setSignedInAccount(null);
	}

	@Test
	public void signedInTopScoresReachUnityInChunksOfFive() {
		GoogleSignIn.setSignedInAccount(new GoogleSignInAccount("p0", "Ann", Games.e));
		// Seven scores with ranks 1 to 7 and values 700 - 100 * i, so 700 down to 100.
		LeaderboardScore[] scores = new LeaderboardScore[7];
		for (int i = 0; i < 7; i++) {
			scores[i] = new LeaderboardScore(i + 1, 700 - 100 * i, "n" + i, "p" + i);
		}
		LeaderboardsClient.setScores("board", scores);
		// Seven scores come back as two messages, five and then two, each with status 1; the idle
		// below runs the work posted to the main thread before the list is read.
		PlayGamesManager.getInstance().loadTopScores("board");
		shadowOf(getMainLooper()).idle();
		// Rank, name and score go under one hidden key each: the score, put last, is what stays.
		assertEquals(Arrays.asList(
				"UnityHost|GET_GAME_CENTER_SCORES|1|[{\"\":700},{\"\":600},{\"\":500},{\"\":400},{\"\":300}]",
				"UnityHost|GET_GAME_CENTER_SCORES|1|[{\"\":200},{\"\":100}]"), UnityPlayer.sentMessages);
	}

	@Test
	public void aSignedInStartLeavesThePlayersIdForTheGame() {
		// A second activity is started with the account already set, so its start sees a signed-in
		// player.
		GoogleSignIn.setSignedInAccount(new GoogleSignInAccount("p7", "Ann", Games.e));
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		shadowOf(getMainLooper()).idle();
		assertEquals("p7", AdPlugIn.getGCUID());
	}

	@Test
	public void notSignedInScoresFailAndAchievementsAreNotAvailable() {
		// With no account, loadTopScores sends status 0 with an empty payload, and
		// showAchievements shows a dialog with the not-available message.
		PlayGamesManager.getInstance().loadTopScores("board");
		PlayGamesManager.getInstance().showAchievements();
		shadowOf(getMainLooper()).idle();
		assertEquals(Arrays.asList("UnityHost|GET_GAME_CENTER_SCORES|0|"), UnityPlayer.sentMessages);
		assertEquals(activity.getString(R.string.achievements_not_available),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void signInScreenResultReachesPlayGamesThroughTheActivity() {
		// Not signed in, showAllLeaderboards starts the sign-in screen for a result, which the
		// test picks up from the activity.
		PlayGamesManager.getInstance().showAllLeaderboards();
		shadowOf(getMainLooper()).idle();
		Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The account is set before the result is delivered, so when the activity passes the
		// result on, an account is found.
		GoogleSignIn.setSignedInAccount(new GoogleSignInAccount("p0", "Ann", Games.e));
		shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);
		PlayGamesManager.getInstance().showAchievements();
		shadowOf(getMainLooper()).idle();
		// No dialog means showAchievements did not take the not-available branch this time.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void pictureIsSavedAndAMissingOneFails() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4x4 image encoded to a non-empty byte stream, served as the picture.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		// Port 0 lets the system choose a free port, which is read back below to build the base
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Only /ann/picture is served; any other path, such as bob's, gets 404 with no body
			// (length -1).
			boolean found = exchange.getRequestURI().getPath().equals("/ann/picture");
			exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
			if (found) {
				exchange.getResponseBody().write(png.toByteArray());
			}
			exchange.close();
		});
		server.start();
		ImageRequest.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			// The test waits for each load's message before starting the next, which keeps the
			// order of the two messages fixed.
			AdPlugIn.profilePicLoader.loadPicture("ann", false);
			awaitMessages(1);
			AdPlugIn.profilePicLoader.loadPicture("bob", false);
			awaitMessages(2);
		} finally {
			// Stopped in finally so a failed wait does not leave the port bound.
			server.stop(0);
		}
		// The path's separator and extension are hidden strings: the file is files-dir + name.
		assertTrue(new File(activity.getFilesDir() + "ann").length() > 0);
		// Success carries an empty payload, while failure carries the name that could not be
		// fetched.
		assertEquals(Arrays.asList(
				"UnityHost|FACEBOOK_GET_FRIENDS_IMAGE_SUCCESS|",
				"UnityHost|FACEBOOK_GET_FRIENDS_IMAGE_FAILED|bob"), UnityPlayer.sentMessages);
	}

	/**
	 * Polls up to 500 times at 10 ms, about five seconds, idling the main looper each time so
	 * posted callbacks can send their message. On timeout it returns quietly and leaves the
	 * assertions that follow to fail.
	 */
	private static void awaitMessages(int count) throws InterruptedException {
		for (int i = 0; i < 500 && UnityPlayer.sentMessages.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
	}
}
