package com.zenratro.display;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.WindowManager;

/**
 * Display sizes and unit conversions of the capture screens.
 */
public final class DisplayUtils {

	/**
	 * Share of the visible screen the reference region may take on its limiting side.
	 */
	private static final double REGION_SHARE = 0.9;

	private DisplayUtils() {
	}

	public static Display getDefaultDisplay(final Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}

	/**
	 * Pixels of the screen that the navigation bar takes: the real size less the usable size.
	 */
	public static int getNavBarHeight(final Display display) {
		final Point real = new Point();
		final Point usable = new Point();
		display.getRealSize(real);
		display.getSize(usable);
		return Math.max(real.y - usable.y, real.x - usable.x);
	}

	public static float getSizeInDp(final Context context, final int pixels) {
		return pixels / context.getResources().getDisplayMetrics().density;
	}

	public static int getSizeInPixels(final Context context, final float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * The region a document of the given aspect ratio (width / height, lying horizontally) takes
	 * on the capture screen, in the coordinates of a view of correctedDisplaySize centred over
	 * the visible displaySize: centred, as large as fits in the visible screen with a margin,
	 * times scale. A null correctedDisplaySize stands for the visible screen itself.
	 */
	public static Rect getReferenceImageRegion(final Point displaySize, final Point correctedDisplaySize,
			final double aspectRatio, final float scale) {
		final Point view = correctedDisplaySize != null ? correctedDisplaySize : displaySize;
		final double width = Math.min(displaySize.x * REGION_SHARE, displaySize.y * REGION_SHARE * aspectRatio) * scale;
		final int halfWidth = (int) Math.round(width / 2);
		final int halfHeight = (int) Math.round(width / aspectRatio / 2);
		return new Rect(view.x / 2 - halfWidth, view.y / 2 - halfHeight, view.x / 2 + halfWidth, view.y / 2 + halfHeight);
	}
}
