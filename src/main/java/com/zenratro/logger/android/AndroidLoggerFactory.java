package com.zenratro.logger.android;

import android.content.Context;

import com.zenratro.logger.Logger;
import com.zenratro.logger.LoggerFactory;

/**
 * Writes the session log to android.util.Log at info level.
 */
public final class AndroidLoggerFactory implements LoggerFactory {

	@Override
	public Logger create(final Context context) {
		return android.util.Log::i;
	}
}
