package com.zenratro.display;

/**
 * Orientation a capture screen is locked to.
 */
public enum DisplayOrientation {
	PORTRAIT,
	LANDSCAPE
}
