package com.zenratro.config;

/**
 * Thrown when a configuration holds no value under the requested key.
 */
public class PropertyNameNotFoundException extends Exception {

	public PropertyNameNotFoundException(final String key) {
		super("Property not found: " + key);
	}
}
