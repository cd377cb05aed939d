package com.talbetro.vddocumentcapture

import com.zenratro.camera.resolution.PreviewResolutionSelectionStrategy
import com.zenratro.camera.resolution.Resolution
import java.util.Collections
import kotlin.math.abs

/**
 * Picks the largest resolution whose aspect ratio is within 0.2 of the given one, or the largest one otherwise
 */
class AspectRatioResolutionSelector : PreviewResolutionSelectionStrategy {

    override fun select(
        list: List<Resolution>,
        resolution: Resolution
    ): Resolution {
        // Sorts the caller's list in place, largest first, so it must be mutable; an empty list
        // throws at list[0].
        Collections.sort(list, ResolutionAreaComparator)

        return list
            .firstOrNull {
                // For example, ratios 1.33 and 1.50 differ by 0.17, which matches.
                abs(it.aspectRatio - resolution.aspectRatio) <= 0.2f
            }
            ?: list[0]
    }
}
