package com.zenratro.logger;

/**
 * Thrown when a logger factory class cannot be loaded or instantiated.
 */
public class VDLoggerException extends Exception {

	public VDLoggerException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
