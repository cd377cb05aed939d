package com.talbetro.vddocumentcapture

import com.zenratro.camera.resolution.Resolution
import kotlin.math.abs

/**
 * Orders resolutions by their distance to [target]: the difference of pixel counts, then of
 * widths.
 */
internal class ResolutionDistanceComparator(private val target: Resolution) : Comparator<Resolution> {
    override fun compare(a: Resolution, b: Resolution): Int {
        val byArea = abs(a.width.toLong() * a.height - target.width.toLong() * target.height)
            .compareTo(abs(b.width.toLong() * b.height - target.width.toLong() * target.height))
        return if (byArea != 0) byArea else abs(a.width - target.width).compareTo(abs(b.width - target.width))
    }
}
