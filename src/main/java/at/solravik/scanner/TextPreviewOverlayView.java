/*
 * Draws the scan mask for text scanning: a translucent layer with a transparent rounded window and
 * a rounded outline on its edge. setConfig stores the colors, corner radius, stroke width and the
 * two ratios. init then parses the colors, reads the display size and fixes the window through
 * getFramingRect. OcrTextActivity also calls getFramingRect and getScreenResolution to place its
 * labels and size its preview. The window's height is a fraction of screen height, not of its own
 * width.
 */
package at.solravik.scanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class TextPreviewOverlayView extends View {
    private static final PorterDuffXfermode srcReplacesDstTransferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);

    private Context context;
    private Paint paint;

    private String maskColor;
    private String frameColor;
    private int frameBorderRadius;
    private Integer frameBorderStrokeWidth;
    private Double frameWidthRateToScreenResolution;
    private Double frameHeightRateToScreenResolution;

    private int maskColorParsed;
    private int frameColorParsed;
    private Point screenResolution;
    private RectF frame;

    private JSONObject config;

    public TextPreviewOverlayView(Context context) {
        super(context);
        this.context = context;
    }

    public void setConfig(String maskColor, String frameColor, Integer frameBorderRadius, Integer frameBorderStrokeWidth, Double frameWidthRateToScreenResolution, Double frameHeightRateToScreenResolution) throws JSONException {
        this.maskColor = maskColor;
        this.frameColor = frameColor;
        this.frameBorderRadius = frameBorderRadius;
        this.frameBorderStrokeWidth = frameBorderStrokeWidth;
        this.frameWidthRateToScreenResolution = frameWidthRateToScreenResolution;
        this.frameHeightRateToScreenResolution = frameHeightRateToScreenResolution;

        init();
    }

    private void init() throws JSONException {
        // The software layer keeps the SRC transparent fill clearing only this view's mask pixels.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        maskColorParsed = Color.parseColor(this.maskColor);
        frameColorParsed = Color.parseColor(this.frameColor);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);

        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;

        screenResolution = new Point(screenWidth, screenHeight);
        frame = getFramingRect();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (frame == null) {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        // The mask fills the view, whatever style and mode the previous draw left on the paint.
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(null);
        paint.setColor(maskColorParsed);
        canvas.drawRect(0, 0, width, height, paint);

        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(srcReplacesDstTransferMode);
        // Transparent with SRC replaces the mask inside the rounded window.
        canvas.drawRoundRect(frame, frameBorderRadius, frameBorderRadius, paint);

        // The outline's stroke is centered on the frame edge, so half of it lies inside the window
        // and half outside.
        paint.setStrokeWidth(frameBorderStrokeWidth);
        paint.setColor(frameColorParsed);
        paint.setStyle(Paint.Style.STROKE);
        // Uses the same rectangle and radius as the cutout, so the outline traces the window edge
        // exactly.
        canvas.drawRoundRect(frame, frameBorderRadius, frameBorderRadius, paint);
    }

    public void drawView() {
        invalidate();
    }

    public Point getScreenResolution() {
        return screenResolution;
    }

    public RectF getFramingRect() throws JSONException {
        // Example: a 1080×2340 screen with rates 0.7 and 0.08 gives a 756×187 frame at left 162,
        // top 1076, since the casts and integer halving truncate.
        int width = (int) (screenResolution.x * frameWidthRateToScreenResolution);
        int height = (int) (screenResolution.y * frameHeightRateToScreenResolution);

        int leftOffset = (screenResolution.x - width) / 2;
        int topOffset = (screenResolution.y - height) / 2;

        return new RectF(leftOffset, topOffset, leftOffset + width, topOffset + height);
    }
}
