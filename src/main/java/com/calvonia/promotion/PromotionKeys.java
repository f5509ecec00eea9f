/*
 * Holds three shared key strings, resolved once when the class is first loaded.
 */
package com.calvonia.promotion;

import com.solbevio.puzzlegame.dnmquest.StringResolver;

public class PromotionKeys {
	public static String separator = StringResolver.resolve("");
	public static String promotionPrefix = StringResolver.resolve("");
	public static String wallPrefix = StringResolver.resolve(""); 
}
