/*
 * Chooses, from a list, the preview resolution nearest the requested one, as ranked by
 * ResolutionDistanceComparator.
 */
package com.talbetro.vddocumentcapture

import com.zenratro.camera.resolution.PreviewResolutionSelectionStrategy
import com.zenratro.camera.resolution.Resolution

import java.util.TreeSet

/**
 * Determines the closer [Resolution] to a [Resolution].
 */
internal class ClosestPreviewResolutionStrategy : PreviewResolutionSelectionStrategy {

    /**
     * Entries the comparator ranks as equal collapse to one in the TreeSet; an empty list makes
     * first throw NoSuchElementException.
     */
    override fun select(
        list: List<Resolution>,
        resolution: Resolution
    ): Resolution =
        TreeSet<Resolution>(ResolutionDistanceComparator(resolution)).apply {
            addAll(list)
        }.first()
}
