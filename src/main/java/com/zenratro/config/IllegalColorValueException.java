package com.zenratro.config;

/**
 * Thrown when a colour value is not of the form #RRGGBB or #AARRGGBB.
 */
public class IllegalColorValueException extends Exception {

	public IllegalColorValueException(final String key, final String value) {
		super("Illegal color for " + key + ": " + value);
	}
}
