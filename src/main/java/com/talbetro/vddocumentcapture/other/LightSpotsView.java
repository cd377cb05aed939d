/*
 * Keeps its own copy of the spot rectangles and a 6 px stroke paint, and circles each spot on
 * every draw. Both setters invalidate, so the next draw shows the change.
 */
package com.talbetro.vddocumentcapture.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Circles the bright spots found on the document.
 */
public final class LightSpotsView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<Rect> spots = new ArrayList<>();

	public LightSpotsView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6f);
	}

	public void setColor(final int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setSpots(final List<Rect> spots) {
		// Because the list is copied, later edits to the caller's list show only after another
		// call to setSpots.
		this.spots = new ArrayList<>(spots);
		invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		for (Rect spot : spots) {
			// The radius is half the longer side plus 6, so a 20 by 10 spot gets a circle of
			// radius 16 around its centre.
			canvas.drawCircle(spot.exactCenterX(), spot.exactCenterY(), Math.max(spot.width(), spot.height()) / 2f + 6f, paint);
		}
	}
}
