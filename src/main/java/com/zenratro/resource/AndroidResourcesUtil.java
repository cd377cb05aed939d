/*
 * Static helpers that decode resource bytes into a Bitmap or into UTF-8 text.
 */
package com.zenratro.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.charset.StandardCharsets;

/**
 * Turns database resources into what Android detectors use.
 */
public final class AndroidResourcesUtil {

	private AndroidResourcesUtil() {
	}

	/**
	 * BitmapFactory gives null when the bytes decode to no image.
	 */
	public static Bitmap bytesToBitmap(final byte[] bytes) {
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public static String bytesToString(final byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
