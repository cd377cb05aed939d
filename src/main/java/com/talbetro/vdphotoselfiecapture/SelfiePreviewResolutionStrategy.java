/*
 * Picks the preview size whose aspect ratio differs least from the requested one, breaking exact
 * ties by more megapixels, in one linear pass.
 */
package com.talbetro.vdphotoselfiecapture;

import com.zenratro.camera.resolution.PreviewResolutionSelectionStrategy;
import com.zenratro.camera.resolution.Resolution;

import java.util.List;

/**
 * The preview size whose aspect ratio is nearest the one asked for, the largest among equals.
 */
public final class SelfiePreviewResolutionStrategy implements PreviewResolutionSelectionStrategy {

    @Override
    public Resolution select(final List<Resolution> list, final Resolution resolution) {
        Resolution best = null;
        for (final Resolution candidate : list) {
            // The first candidate is taken without comparison so later ones have something to
            // measure against.
            if (best == null) {
                best = candidate;
                continue;
            }
            final float difference = Math.abs(candidate.getAspectRatio() - resolution.getAspectRatio());
            final float bestDifference = Math.abs(best.getAspectRatio() - resolution.getAspectRatio());
            // Example: requested 1.78 with 1.33 and 1.78 offered, 1.78 wins with difference 0;
            // ties compare floats exactly.
            if (difference < bestDifference || (difference == bestDifference && candidate.getMp() > best.getMp())) {
                best = candidate;
            }
        }
        // An empty list returns the requested resolution.
        return best == null ? resolution : best;
    }
}
