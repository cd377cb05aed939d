package com.zenratro.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main (UI) thread.
 */
public final class Thread {

	private Thread() {
	}

	/**
	 * Runs the task at once on the main thread, otherwise posts it there.
	 */
	public static void runOnUiThread(final Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			new Handler(Looper.getMainLooper()).post(task);
		}
	}
}
