/*
 * Static wrappers over android.util.Log, one per level: debug, info, warn, error, and log at
 * verbose. The overloads without a tag write under TAG.
 */
package com.jaldalin.other;

import android.util.Log;

/**
 * The SDK's log lines, over android.util.Log; lines without a tag go under "DianJin".
 */
public class Logger {
	private static final String TAG = "DianJin";

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}

	/**
	 * Writes at verbose, the lowest of the levels here.
	 */
	public static void log(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void log(String msg) {
		Log.v(TAG, msg);
	}
}
