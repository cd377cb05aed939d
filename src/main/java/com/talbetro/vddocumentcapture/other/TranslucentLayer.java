/*
 * Paints the whole view in the paint colour except a rounded window at targetRect.
 * setBackgroundColor is overridden to set that paint rather than the view background. Callers set
 * cornerRadius and targetRect directly, and they take effect at the next draw.
 */
package com.talbetro.vddocumentcapture.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shades the camera preview in its background colour, leaving a window with rounded corners
 * where the document goes.
 */
public final class TranslucentLayer extends View {

	public int cornerRadius;
	public RectF targetRect;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TranslucentLayer(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setBackgroundColor(final int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		final Path shade = new Path();
		// Even-odd filling leaves unpainted the area that both shapes cover, which cuts out the
		// window; with no targetRect the whole view is shaded.
		shade.setFillType(Path.FillType.EVEN_ODD);
		shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		if (targetRect != null) {
			shade.addRoundRect(targetRect, cornerRadius, cornerRadius, Path.Direction.CW);
		}
		canvas.drawPath(shade, paint);
	}
}
