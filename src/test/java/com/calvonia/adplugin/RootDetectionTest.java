package com.calvonia.adplugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.solbevio.puzzlegame.dnmquest.StringResolver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class RootDetectionTest {
	private static final String HIDDEN = StringResolver.resolve("");

	@Test
	public void rootDetectorRunsThroughItsThreeChecks() {
		// Any build tags contain the hidden tag, so the first check hits on every device.
		assertTrue(RootDetector.isDeviceRooted());
		ShadowBuild.setTags(null);
		// The hidden file does not exist and the hidden property is not set.
		assertFalse(RootDetector.isDeviceRooted());
		ShadowSystemProperties.override(HIDDEN, "1");
		assertTrue(RootDetector.isDeviceRooted());
	}

	@Test
	public void rootCheckerFindsNoSuThenStopsAtTheHiddenEnvironmentVariable() {
		// No su binary at the hidden paths; the hidden variable is unset, so its null is split.
		assertThrows(NullPointerException.class, RootChecker::isDeviceRooted);
	}
}
