package com.zenratro.logger;

import android.content.Context;

/**
 * Creates the logger of a session. VDLogger.addLogger takes implementing classes, which need a
 * public no-argument constructor.
 */
public interface LoggerFactory {

	Logger create(Context context);
}
