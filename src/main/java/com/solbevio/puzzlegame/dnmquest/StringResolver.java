package com.solbevio.puzzlegame.dnmquest;

/**
 * The project's strings are hidden behind this call. It returns its argument unchanged: the
 * hidden strings stay hidden.
 */
public class StringResolver {
	public static String resolve(String value) {
		return value;
	}
}
