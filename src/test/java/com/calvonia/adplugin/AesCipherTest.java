package com.calvonia.adplugin;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesCipherTest {
	@Test
	public void decryptEndsWithNullAtTheHiddenCharsetName() {
		// Passwords of 32 characters or more skip the padding loop (its hidden padding string
		// never lengthens a shorter one); the key bytes' hidden charset name then fails, so no key
		// or cipher is made and both calls answer null instead of throwing.
		String password = "0123456789abcdef0123456789abcdef-longer";
		assertNull(AesCipher.decryptHex("00112233445566778899aabbccddeeff", password));
		assertNull(AesCipher.decrypt(new byte[16], password.substring(0, 32)));
	}
}
