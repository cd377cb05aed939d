package com.zenratro.util;

import android.widget.PopupWindow;

/**
 * UI helpers of the capture SDKs.
 */
public final class AppUtil {

	private AppUtil() {
	}

	/**
	 * Dismisses the popup if it shows; returns null so callers can clear their reference.
	 */
	public static <T extends PopupWindow> T dismiss(final T popup) {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		return null;
	}
}
