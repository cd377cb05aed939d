package com.zenratro.config;

/**
 * Thrown when an orientation value is neither "portrait" nor "landscape".
 */
public class InvalidDisplayOrientationException extends Exception {

	public InvalidDisplayOrientationException(final String key, final String value) {
		super("Invalid display orientation for " + key + ": " + value);
	}
}
