package com.talbetro.vdphotoselfiecapture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A layer of the background colour over the preview, leaving the oval of the reference rect
 * clear; without a reference rect it covers the whole preview.
 */
public final class TranslucentLayer extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF referenceRect;
    private int color;

    public TranslucentLayer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    public void setBackgroundColor(final int color) {
        this.color = color;
        invalidate();
    }

    public void setReferenceRect(final RectF referenceRect) {
        this.referenceRect = referenceRect;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (referenceRect != null) {
            path.addOval(referenceRect, Path.Direction.CW);
        }
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }
}
