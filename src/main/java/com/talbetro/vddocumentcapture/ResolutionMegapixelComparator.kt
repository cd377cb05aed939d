package com.talbetro.vddocumentcapture

import com.zenratro.camera.resolution.Resolution

/**
 * Compares two [Resolution]s by their megapixel number.
 */
internal object ResolutionMegapixelComparator : Comparator<Resolution> {

    /**
     * Subtracting b from a orders the largest megapixel count first.
     */
    override fun compare(a: Resolution, b: Resolution) = b.mp - a.mp
}
