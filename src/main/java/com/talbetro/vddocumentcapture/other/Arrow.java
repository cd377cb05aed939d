package com.talbetro.vddocumentcapture.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/**
 * Points from a corner of the detected document to the matching corner of the frame, showing
 * which way to move it.
 */
public final class Arrow extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Point from;
	private Point to;

	public Arrow(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
	}

	/**
	 * The stroke is a hundredth of size (the shorter display side); null points clear the arrow.
	 */
	public void update(final Point from, final Point to, final int size) {
		this.from = from;
		this.to = to;
		paint.setStrokeWidth(Math.max(1f, size / 100f));
		postInvalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		if (from != null && to != null) {
			canvas.drawLine(from.x, from.y, to.x, to.y, paint);
			canvas.drawCircle(to.x, to.y, paint.getStrokeWidth() * 2, paint);
		}
	}
}
