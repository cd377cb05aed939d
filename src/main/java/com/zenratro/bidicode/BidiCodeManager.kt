package com.zenratro.bidicode

import android.graphics.Bitmap
import android.graphics.Rect

import com.zenratro.bidicode.dependencies.AndroidBidiCodeLogger
import com.zenratro.bidicode.dependencies.BidiCodeFinder
import com.zenratro.bidicode.dependencies.ResourcesBidiCodePlacementsProvider
import com.zenratro.bidicode.entities.BidiCodeRegion
import com.zenratro.lib.entities.resources.bidicode.BidiType

/**
 * Reads the codes printed on a document from the images of a capture and keeps those read.
 * Sides are 0 for the obverse and 1 for the reverse.
 */
class BidiCodeManager(
    private val finder: BidiCodeFinder,
    private val placementsProvider: ResourcesBidiCodePlacementsProvider,
    private val logger: AndroidBidiCodeLogger,
    private val delegate: IBidiCodeManagerDelegate
) {
    private val found = ArrayList<BidiCodeRegion>()
    private val placements = HashMap<Int, List<BidiType>>()

    /** The codes read so far, on both sides. */
    val foundCodes: List<BidiCodeRegion> get() = synchronized(found) { ArrayList(found) }

    /**
     * Searches [image] for the codes the document's [side] may carry and that are not read yet.
     * Each code read is kept and handed to the delegate. It blocks until the search ends, so it
     * must not run on the main thread.
     */
    fun search(image: Bitmap, documentId: String, side: Int) {
        val types = placementsProvider.getPlacements(documentId, side)
        placements[side] = types
        val wanted = types.filter { type -> foundCodes.none { it.side == side && it.type == type } }
        if (wanted.isEmpty()) return
        val codes = finder.search(image, wanted).orEmpty()
        logger.log("$documentId side $side: ${codes.size} code(s) read of $wanted")
        for (code in codes) {
            val region = BidiCodeRegion(code.type, side, code.rawValue, code.boundingBox)
            synchronized(found) { found.add(region) }
            delegate.bidiRegionFound(region)
        }
    }

    /**
     * Every code the side was last searched for: the one read, or an unread entry.
     */
    fun getAllCodesReadOrNotForCurrentSide(side: Int): List<BidiCodeRegion> {
        val read = foundCodes.filter { it.side == side }
        return placements[side].orEmpty().flatMap { type ->
            read.filter { it.type == type }.ifEmpty { listOf(BidiCodeRegion(type, side, null, Rect())) }
        }
    }
}
