/*
 * Picks the capture resolution in one pass over the offered sizes, tracking both the largest
 * candidate and the smallest one whose megapixels reach the requested value.
 */
package com.talbetro.vdphotoselfiecapture;

import com.zenratro.camera.resolution.CaptureResolutionSelectionStrategy;
import com.zenratro.camera.resolution.Resolution;

import java.util.List;

/**
 * The smallest picture size that holds at least the pixels asked for, else the largest there is.
 */
public final class SelfieCaptureResolutionStrategy implements CaptureResolutionSelectionStrategy {

    @Override
    public Resolution select(final List<Resolution> list, final Resolution resolution) {
        Resolution best = null;
        Resolution largest = null;
        for (final Resolution candidate : list) {
            if (largest == null || candidate.getMp() > largest.getMp()) {
                largest = candidate;
            }
            // Only a strictly smaller value replaces best, so ties keep the first seen. Example:
            // offers of 2, 8 and 12 MP with 5 requested give 8.
            if (candidate.getMp() >= resolution.getMp() && (best == null || candidate.getMp() < best.getMp())) {
                best = candidate;
            }
        }
        // A request above every offer falls back to the largest; an empty list returns the
        // requested resolution itself.
        return best != null ? best : largest != null ? largest : resolution;
    }
}
