/*
 * Checks two resolution pickers and a sort order, with each test building its candidates from a
 * flat run of width and height numbers. The capture strategy takes a megapixel cap and a target
 * aspect ratio, and the preview selector takes a target ratio alone. Results are compared through
 * toString, which prints as "WIDTHxHEIGHT".
 */
package com.zenratro.camera;

import static org.junit.Assert.assertEquals;

import com.talbetro.vddocumentcapture.AspectRatioResolutionSelector;
import com.talbetro.vddocumentcapture.MaxMegapixelResolutionStrategy;
import com.talbetro.vddocumentcapture.ResolutionMegapixelComparator;
import com.zenratro.camera.resolution.Resolution;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResolutionSelectionTest {

    /**
     * Reads the numbers two at a time, width then height, so it needs an even count; 640, 480,
     * 4000, 3000 gives 640x480 and 4000x3000 in that order.
     */
    private static List<Resolution> list(int... sizes) {
        List<Resolution> list = new ArrayList<>();
        for (int i = 0; i < sizes.length; i += 2) list.add(new Resolution(sizes[i], sizes[i + 1]));
        return list;
    }

    private static String select(MaxMegapixelResolutionStrategy strategy, Resolution target, int... sizes) {
        return strategy.select(list(sizes), target).toString();
    }

    @Test
    public void captureTakesTheLargestOfTheAspectRatioWithinTheMegapixels() {
        MaxMegapixelResolutionStrategy eight = new MaxMegapixelResolutionStrategy(8f);
        // The cap is 8 x 1,048,576 = 8,388,608 pixels; 4000x3000 is 12,000,000 and 3264x2448 is
        // 7,990,272.
        int[] sizes = {640, 480, 4000, 3000, 1920, 1080, 3264, 2448, 2592, 1944, 1280, 720};
        // 8 megapixels are 8 x 1024 x 1024 pixels: 3264x2448 fits, 4000x3000 does not.
        assertEquals("3264x2448", select(eight, new Resolution(4, 3), sizes));
        // 1280x720 has the same shape as 1920x1080 but fewer pixels, so the larger one wins.
        assertEquals("1920x1080", select(eight, Resolution.OPTIMAL_ASPECT_RATIO, sizes));
        // No such aspect ratio: any at least 1200 wide, then any at all.
        assertEquals("3264x2448", select(eight, new Resolution(158, 100), sizes));
        // Neither entry has the optimal ratio or reaches 1200 wide, so the last fallback takes the
        // larger of the two.
        assertEquals("800x600", select(eight, Resolution.OPTIMAL_ASPECT_RATIO, 640, 480, 800, 600));
        // Nothing within the megapixels: the empty resolution.
        assertEquals("0x0", select(new MaxMegapixelResolutionStrategy(1f), new Resolution(4, 3), 4000, 3000, 1600, 1200));
        // 3862 x 2172 = 8,388,264 pixels, just under the 8,388,608 cap.
        assertEquals("3862x2172", Resolution.findOptimalResolutionForMegapixels(8f).toString());
    }

    @Test
    public void previewTakesTheLargestWithinTwoTenthsOfTheAspectRatio() {
        AspectRatioResolutionSelector selector = new AspectRatioResolutionSelector();
        // 1600x1200 is exactly 4:3 (1.33), while the wide entries are about 1.78, off by more than
        // 0.2, so they are passed over despite having more pixels.
        assertEquals("1600x1200", selector.select(list(640, 480, 1920, 1080, 1600, 1200, 1280, 720), new Resolution(4, 3)).toString());
        // No entry is within 0.2 of 2.5, and 1920x1080, which has both the nearest ratio and the
        // most pixels, is what comes back.
        assertEquals("1920x1080", selector.select(list(640, 480, 1920, 1080, 1600, 1200), new Resolution(250, 100)).toString());

        List<Resolution> sorted = list(640, 480, 1920, 1080, 1600, 1200);
        // The sort puts the most pixels first: 2,073,600, then 1,920,000, then 307,200.
        Collections.sort(sorted, ResolutionMegapixelComparator.INSTANCE);
        assertEquals("[1920x1080, 1600x1200, 640x480]", Arrays.toString(sorted.toArray()));
    }
}
