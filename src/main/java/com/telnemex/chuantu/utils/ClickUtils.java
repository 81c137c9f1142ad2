/*
 * Debounces taps against a static lastClickTime that both overloads share and that changes only
 * when a tap passes; with the 1000 ms default, taps at 0, 600 and 1100 ms return false, true,
 * false.
 */
package com.telnemex.chuantu.utils;

public class ClickUtils {
	private static long lastClickTime;

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static boolean isFastDoubleClick(long tiem) {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < tiem) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
