package com.talbetro.vddocumentcapture.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The frame the document goes in, drawn in the colour that tells how the capture goes.
 */
public final class DocumentRectangleOrFace extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect frame;

	public DocumentRectangleOrFace(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(8f);
	}

	/**
	 * A null frame or a colour of -1 draws nothing.
	 */
	public void show(final Rect frame, final int color) {
		this.frame = color == -1 ? null : frame;
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		if (frame != null) {
			canvas.drawRect(frame, paint);
		}
	}
}
