package com.calvonia.promotion;

import com.solbevio.puzzlegame.dnmquest.StringResolver;

public class PromotionKeys {
	public static String nameKey = StringResolver.resolve("");
	public static String urlKey = StringResolver.resolve("");
	public static String tokenKey = StringResolver.resolve(""); 
}
