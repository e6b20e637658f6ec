/*
 * Logging hook whose init and log methods have empty bodies, so every log call has no effect.
 */
package com.bbpos.simplyprint;

final class Log2 {
	private static boolean enabled = false;

	public static void init() {
	}

	protected static void log(String str) {
	}
}
