/*
 * Covers the geometry types. A VectorSpace gives matrices that map viewfinder (screen) coordinates
 * onto the camera frame and back, and a size ratio gives a scale matrix. Rectangle containment and
 * area are checked next. The last test shows how the proximity class depends on a result's size
 * and position against a reference object inside a viewport. The rect helper takes left, top,
 * right, bottom, as android Rect does.
 */
package com.zenratro.math.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.Rect;

import com.zenratro.detect.spatial.GeometricAnalysisBuilder;
import com.zenratro.vdlibraryimageprocessing.VDConstantDefinition.TemplateProximity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeometryTest {

    private static Rectangle rect(int left, int top, int right, int bottom) {
        return Rectangle.from(new Rect(left, top, right, bottom));
    }

    @Test
    public void viewfinderSpaceMapsTheScreenOntoTheFrameItShowsAndBack() {
        // A 1000x500 frame filling a 500x500 screen shows its middle 500 columns.
        VectorSpace space = new VectorSpace.Builder().frame(Rectangle.from(new Point(1000, 500)))
                .viewfinder(Rectangle.from(new Point(500, 500))).referenceObject(rect(100, 150, 400, 350)).build();
        // Heights match, so the scale is 1, and the 500-wide screen is centred on the 1000-wide
        // frame with an offset of (1000 - 500) / 2 = 250: the screen spans x 250 to 750.
        Matrix toFrame = space.viewfinderSpace();
        assertEquals(rect(250, 0, 750, 500), space.getViewfinder().times(toFrame));
        // The reference object moves right by the same 250, from 100..400 to 350..650, with its
        // height unchanged.
        assertEquals(rect(350, 150, 650, 350), space.getReferenceObject().times(toFrame));
        // The inverse maps the frame rectangle back exactly, and toRect gives the integer Rect
        // again.
        assertEquals(new Rect(100, 150, 400, 350), rect(350, 150, 650, 350).times(toFrame.inverse()).toRect());

        // A 2000x1000 frame on a 1000x500 screen is halved, with nothing cut off: screen to frame doubles.
        Matrix half = new VectorSpace.Builder().frame(Rectangle.from(new Point(2000, 1000)))
                .viewfinder(Rectangle.from(new Point(1000, 500))).build().viewfinderSpace();
        // The frame is twice the screen both ways, so the scale is 2 with no offset: (100, 50)
        // goes to (200, 100).
        assertEquals(rect(200, 100, 600, 300), rect(100, 50, 300, 150).times(half));
    }

    @Test
    public void scaleByTheRatioOfTwoSizes() {
        // Divides element by element: 2000 / 4000 and 1500 / 3000 both give 0.5.
        Vector2 ratio = Vector2.from(new Point(2000, 1500)).div(Vector2.from(new Point(4000, 3000)));
        // Scaling by 0.5 halves each coordinate, so 100 becomes 50 and 300 becomes 150.
        assertEquals(rect(50, 25, 150, 75), rect(100, 50, 300, 150).times(Matrix.scale(ratio.getX(), ratio.getY())));
    }

    @Test
    public void containmentAndEmptiness() {
        Rectangle outer = rect(0, 0, 100, 100);
        // A rectangle is within its own bounds, so shared edges count; a right edge of 101 goes
        // past 100.
        assertTrue(rect(0, 0, 100, 100).within(outer));
        assertTrue(rect(10, 10, 50, 50).within(outer));
        assertFalse(rect(60, 60, 101, 90).within(outer));
        // envelops holds exactly when the argument is within the receiver.
        assertTrue(outer.envelops(rect(10, 10, 50, 50)));
        assertFalse(rect(10, 10, 50, 50).envelops(outer));
        // Zero width makes a rectangle empty with area 0; 40 x 40 gives 1600.
        assertTrue(rect(10, 10, 10, 50).isEmpty());
        assertEquals(0.0, rect(10, 10, 10, 50).area(), 0.0);
        assertEquals(1600.0, rect(10, 10, 50, 50).area(), 0.0);
    }

    @Test
    public void proximityComesFromTheSizeAndPlaceAgainstTheReference() {
        Rectangle reference = rect(100, 100, 300, 200);
        Rectangle viewport = rect(0, 0, 400, 300);
        assertEquals(TemplateProximity.NOT_FOUND, proximity(Rectangle.EMPTY, reference, viewport));
        // All of these are roughly centred on the reference's centre (200, 150). Smaller results
        // go from CLOSE (190x95) to FAR (130x65) to EXTREMELY_FAR (60x40), and larger ones give
        // VERY_CLOSE (230x120), then EXTREMELY_CLOSE (360x220).
        assertEquals(TemplateProximity.CLOSE, proximity(rect(105, 103, 295, 198), reference, viewport));
        assertEquals(TemplateProximity.EXTREMELY_FAR, proximity(rect(170, 130, 230, 170), reference, viewport));
        assertEquals(TemplateProximity.FAR, proximity(rect(140, 120, 270, 185), reference, viewport));
        assertEquals(TemplateProximity.VERY_CLOSE, proximity(rect(85, 90, 315, 210), reference, viewport));
        assertEquals(TemplateProximity.EXTREMELY_CLOSE, proximity(rect(20, 40, 380, 260), reference, viewport));
        // Off the reference's centre by more than a quarter of its size, or cut by the viewport.
        assertEquals(TemplateProximity.NOT_CENTERED, proximity(rect(160, 100, 360, 200), reference, viewport));
        // It matches the reference exactly, but the viewport ends at x 250 and cuts off its right
        // part.
        assertEquals(TemplateProximity.NOT_CENTERED, proximity(rect(100, 100, 300, 200), reference, rect(0, 0, 250, 300)));
    }

    /**
     * Assembles the three rectangles and returns the class that the builder computes from them.
     */
    private static TemplateProximity proximity(Rectangle result, Rectangle reference, Rectangle viewport) {
        return new GeometricAnalysisBuilder().referenceObject(reference).result(result).viewport(viewport).build();
    }
}
