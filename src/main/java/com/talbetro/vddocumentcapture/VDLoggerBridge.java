/*
 * Forwards log calls from the library logger interface to VDLogger, passing the tag and message
 * unchanged.
 */
package com.talbetro.vddocumentcapture;

import com.zenratro.log.ILibraryLogger;
import com.zenratro.logger.VDLogger;

public final class VDLoggerBridge implements ILibraryLogger
{
	@Override
	public final void log(final String logTag, final String logMessage)
	{
		VDLogger.log(logTag, logMessage);
	}
}
