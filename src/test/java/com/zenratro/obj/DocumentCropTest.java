/*
 * Draws a flat-coloured card on a dark 320x240 bitmap, copies the pixels into a direct buffer as a
 * frame, and runs the crop provider with a detected rectangle. The cropped frame is turned back
 * into a bitmap to check its size and corner pixels. Native graphics mode makes the Canvas draw
 * real pixels. When a card lies near the detection, the crop fits the card's own bounds; with no
 * card, the detection is clipped to the frame, and the crop is null when the detection lies wholly
 * outside it.
 */
package com.zenratro.obj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zenratro.detect.spatial.bridge.DefaultSpatialObjectDetectorFactory;
import com.zenratro.graphics.Frame;
import com.zenratro.graphics.ImageUtils;
import com.zenratro.math.geometry.Rectangle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentCropTest {
    /**
     * The card colour stands out clearly from the 40-grey background.
     */
    private static final int CARD = Color.rgb(220, 200, 120);

    private static Frame frame(Rect card) {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 40, 40));
        if (card != null) {
            Paint paint = new Paint();
            paint.setColor(CARD);
            canvas.drawRect(card, paint);
        }
        // Four bytes per pixel for ARGB_8888, so 320 x 240 x 4 bytes.
        ByteBuffer data = ByteBuffer.allocateDirect(320 * 240 * 4);
        bitmap.copyPixelsToBuffer(data);
        return Frame.createBgra(data, 320, 240, 0);
    }

    /**
     * Builds a fresh provider with the default detector factory on each call and returns only the
     * crop from the result.
     */
    private static Frame crop(Frame frame, Rect detected) {
        return new DocumentCropProviderFactory(new ImageUtils(), new DefaultSpatialObjectDetectorFactory())
                .create(RuntimeEnvironment.getApplication())
                .request(new CropRequest.Builder().frame(frame).detectedObject(Rectangle.from(detected)).build())
                .getCrop();
    }

    private static Bitmap bitmap(Frame frame) {
        // Reads the frame's buffer as width x height pixels of four bytes each.
        Bitmap bitmap = Bitmap.createBitmap(frame.getDimensions().getWidth(), frame.getDimensions().getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(frame.getData());
        return bitmap;
    }

    @Test
    public void cutsOutTheDocumentFoundNearTheDetection() {
        // The card spans 60..260 by 50..176, which is 200x126. The detection is about 10 pixels
        // bigger on each side, yet the crop matches the card exactly, with the card colour at both
        // opposite corners.
        Bitmap cut = bitmap(crop(frame(new Rect(60, 50, 260, 176)), new Rect(50, 40, 270, 190)));
        assertEquals(200, cut.getWidth());
        assertEquals(126, cut.getHeight());
        assertEquals(CARD, cut.getPixel(0, 0));
        assertEquals(CARD, cut.getPixel(199, 125));
    }

    @Test
    public void withoutADocumentCutsTheDetectionWithinTheFrame() {
        // The detection 200..400 by 100..300 is clipped to the 320x240 frame, giving 320 - 200 =
        // 120 wide and 240 - 100 = 140 high.
        Frame cut = crop(frame(null), new Rect(200, 100, 400, 300));
        assertEquals(120, cut.getDimensions().getWidth());
        assertEquals(140, cut.getDimensions().getHeight());
        // This detection starts past both frame edges (x 400 > 320, y 300 > 240), so nothing
        // overlaps and the crop is null.
        assertNull(crop(frame(null), new Rect(400, 300, 500, 400)));
    }
}
