/*
 * Draws the scan mask for code scanning: a translucent layer over the view, a transparent window
 * cut out of it, and short corner brackets around the window. setConfig stores the colors, bracket
 * length and width and the two ratios. init then parses the colors, reads the display size and
 * computes the window with getFramingRect. Until that runs, frame is null and onDraw draws
 * nothing. The window is centered on the screen, sized as a fraction of screen width, with its
 * height derived from that width.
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

public final class QrPreviewOverlayView extends View {
    /**
     * SRC with a transparent color replaces pixels instead of blending them, which is what clears
     * the window in the mask.
     */
    private static final PorterDuffXfermode srcReplacesDstTransferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);

    private Context context;
    private Paint paint;

    private String maskColor;
    private String frameColor;
    /**
     * borderLength is how far each bracket arm reaches along the edge; borderWidth is half the
     * stroke width of the arms.
     */
    private Integer borderLength;
    private Integer borderWidth;
    private Double widthToScreenRatio;
    /**
     * Frame height as a multiple of frame width, so 1.0 gives a square.
     */
    private Double heightToWidthRatio;

    private int maskColorParsed;
    private int frameColorParsed;
    private Point screenResolution;
    private RectF frame;

    private JSONObject config;

    public QrPreviewOverlayView(Context context) {
        super(context);
        this.context = context;
    }

    public void setConfig(String maskColor, String frameColor, Integer borderLength, Integer borderWidth, Double widthToScreenRatio, Double heightToWidthRatio) throws JSONException {
        this.maskColor = maskColor;
        this.frameColor = frameColor;
        this.borderLength = borderLength;
        this.borderWidth = borderWidth;
        this.widthToScreenRatio = widthToScreenRatio;
        this.heightToWidthRatio = heightToWidthRatio;

        init();
    }

    private void init() throws JSONException {
        // Draws the view in a software layer, so the SRC transparent fill clears only pixels of
        // this view's mask.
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
        // Radius 0 makes this a plain rectangle, which replaces the mask there with transparency.
        canvas.drawRoundRect(frame, 0, 0, paint);

        // The stroke is centered on each line, so doubling borderWidth puts borderWidth of
        // thickness outside the frame edge and as much inside.
        paint.setStrokeWidth(borderWidth * 2);
        paint.setColor(frameColorParsed);
        paint.setStyle(Paint.Style.STROKE);
        // Each corner gets two arms. The top and bottom arms start borderWidth beyond the side
        // edge so they meet the vertical stroke. Example: a 1080×2340 view, a 756-pixel square
        // frame, borderWidth 3 and borderLength 40 put the top-left horizontal arm from x 159 to
        // 199 at y 792.
        canvas.drawLine(width / 2 - frame.width() / 2 - borderWidth, height / 2 - frame.height() / 2, width / 2 - frame.width() / 2 - borderWidth + borderLength, height / 2 - frame.height() / 2, paint);
        canvas.drawLine(width / 2 - frame.width() / 2 - borderWidth, height / 2 + frame.height() / 2, width / 2 - frame.width() / 2 - borderWidth + borderLength, height / 2 + frame.height() / 2, paint);
        canvas.drawLine(width / 2 + frame.width() / 2 + borderWidth, height / 2 - frame.height() / 2, width / 2 + frame.width() / 2 + borderWidth - borderLength, height / 2 - frame.height() / 2, paint);
        canvas.drawLine(width / 2 + frame.width() / 2 + borderWidth, height / 2 + frame.height() / 2, width / 2 + frame.width() / 2 + borderWidth - borderLength, height / 2 + frame.height() / 2, paint);
        // The vertical arms run along the left and right edges, starting borderWidth above or
        // below the frame and reaching inward by borderLength.
        canvas.drawLine(width / 2 - frame.width() / 2, height / 2 - frame.height() / 2 - borderWidth, width / 2 - frame.width() / 2, height / 2 - frame.height() / 2 - borderWidth + borderLength, paint);
        canvas.drawLine(width / 2 + frame.width() / 2, height / 2 - frame.height() / 2 - borderWidth, width / 2 + frame.width() / 2, height / 2 - frame.height() / 2 - borderWidth + borderLength, paint);
        canvas.drawLine(width / 2 - frame.width() / 2, height / 2 + frame.height() / 2 + borderWidth, width / 2 - frame.width() / 2, height / 2 + frame.height() / 2 + borderWidth - borderLength, paint);
        canvas.drawLine(width / 2 + frame.width() / 2, height / 2 + frame.height() / 2 + borderWidth, width / 2 + frame.width() / 2, height / 2 + frame.height() / 2 + borderWidth - borderLength, paint);
    }

    /**
     * Only requests a redraw; onDraw runs later on the UI thread.
     */
    public void drawView() {
        invalidate();
    }

    public Point getScreenResolution() {
        return screenResolution;
    }

    public RectF getFramingRect() throws JSONException {
        // Example: a 1080×2340 screen with ratio 0.7 and heightToWidthRatio 1.0 gives a 756×756
        // frame at left 162, top 792. The casts truncate, and integer halving drops an odd
        // remaining pixel.
        int width = (int) (screenResolution.x * widthToScreenRatio);
        int height = (int) (width * heightToWidthRatio);

        int leftOffset = (screenResolution.x - width) / 2;
        int topOffset = (screenResolution.y - height) / 2;

        return new RectF(leftOffset, topOffset, leftOffset + width, topOffset + height);
    }
}
