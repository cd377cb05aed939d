/*
 * Holds the last rectangle passed in and strokes it in green, 4 px wide. setRect replaces it and
 * invalidates, so it has to be called on the UI thread.
 */
package com.talbetro.vddocumentcapture.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Outlines where the document was detected on the screen.
 */
public final class Rectangle extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect detected;

	public Rectangle(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4f);
		paint.setColor(Color.GREEN);
	}

	/**
	 * Null clears the outline.
	 */
	public void setRect(final Rect detected) {
		this.detected = detected;
		invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// Nothing is drawn before the first setRect, or after setRect(null).
		if (detected != null) {
			canvas.drawRect(detected, paint);
		}
	}
}
