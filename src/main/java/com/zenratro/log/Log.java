package com.zenratro.log;

import java.util.Locale;

/**
 * The library's developer log, written to android.util.Log.
 */
public final class Log {

	private Log() {
	}

	public static void e(final String tag, final Throwable throwable) {
		android.util.Log.e(tag, String.valueOf(throwable), throwable);
	}

	/**
	 * The message is a format string when arguments follow it.
	 */
	public static void e(final String tag, final String message, final Object... args) {
		android.util.Log.e(tag, args.length == 0 ? message : String.format(Locale.US, message, args));
	}

	public static void w(final String tag, final String message) {
		android.util.Log.w(tag, message);
	}

	public static void v(final String tag, final String message) {
		android.util.Log.v(tag, message);
	}
}
