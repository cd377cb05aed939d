package com.talbetro.vdphotoselfiecapture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The oval the face is to be placed in, outlined in the colour that tells how the face is found.
 */
public final class OvalView extends View {
    private RectF oval;
    private Paint paint;

    public OvalView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Outlines the oval in the colour with the stroke of the paint.
     */
    public void drawOval(final int color, final RectF oval, final Paint paint) {
        this.oval = oval;
        this.paint = paint;
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (oval != null && paint != null) {
            canvas.drawOval(oval, paint);
        }
    }
}
