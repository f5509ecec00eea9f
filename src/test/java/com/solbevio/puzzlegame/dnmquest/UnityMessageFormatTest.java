/*
 * Starts the game activity under Robolectric, takes the Unity callback that startup leaves in
 * AdPlugIn, and checks the exact strings that callback hands to UnityPlayer, each shaped
 * "UnityHost|NAME|payload". Every test compares the whole recorded list, so both the number of
 * messages and their order matter.
 */
package com.solbevio.puzzlegame.dnmquest;

import static org.junit.Assert.assertEquals;

import com.calvonia.adplugin.AdPlugIn;
import com.calvonia.adplugin.UnityCallback;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The payload formats the activity's Unity listener sends, reached through AdPlugIn's callback. */
@RunWith(RobolectricTestRunner.class)
public class UnityMessageFormatTest {
	private UnityCallback unity;

	@Before
	public void startGame() {
		UnityHostLauncherTest.subscribeAll();
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		unity = AdPlugIn.callbackinterfaceforunity;
		// The recorded list is static, so it is emptied after startup; otherwise messages from
		// startup or an earlier test would be compared too.
		UnityPlayer.sentMessages.clear();
	}

	@Test
	public void purchaseAndPriceJoinTheirFieldsWithFlagsAsDigits() {
		// Booleans go out as digits (true 1, false 0); purchase fields are joined with ":::::",
		// price fields with a single ":".
		unity.onPurchaseID("gem", true, "0.99", "USD", "url", false);
		unity.onGetProductPrice("gem", "Gems", "0.99", true);
		assertEquals(Arrays.asList(
				"UnityHost|PURCHASE_ID|gem:::::1:::::0.99:::::USD:::::url:::::0",
				"UnityHost|GET_PRODUCT_PRICE|gem:Gems:0.99:1"), UnityPlayer.sentMessages);
	}

	@Test
	public void gdprDialogJoinsCodeAndLinks() {
		unity.onShowGDPRDialog(1, "privacy", null);
		assertEquals(Arrays.asList("UnityHost|SHOW_GDPR_DIALOG|1|privacy|null"), UnityPlayer.sentMessages);
	}

	@Test
	public void scoresGoInChunksOfFive() {
		unity.onGetGameCenterScores(0, "[0,1,2,3,4,5,6]");
		// An empty array sends nothing, since the expected list has no entry for it, while the
		// seven entries above split into chunks of five and two.
		unity.onGetGameCenterScores(0, "[]");
		unity.onGetGameCenterScores(2, "");
		// Text that is not an array is wrapped in brackets, while the empty string above is sent
		// unchanged after the code.
		unity.onGetGameCenterScores(1, "abc");
		assertEquals(Arrays.asList(
				"UnityHost|GET_GAME_CENTER_SCORES|0|[0,1,2,3,4]",
				"UnityHost|GET_GAME_CENTER_SCORES|0|[5,6]",
				"UnityHost|GET_GAME_CENTER_SCORES|2|",
				"UnityHost|GET_GAME_CENTER_SCORES|1|[abc]"), UnityPlayer.sentMessages);
	}
}
