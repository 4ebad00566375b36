/*
 * Runs submitted tasks one at a time, in submission order, on one shared background thread.
 */
package com.jaldalin.other;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {
	private static ExecutorService executor;
	static {
		executor = Executors.newSingleThreadExecutor();
	}

	public static void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
