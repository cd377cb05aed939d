package com.zenratro.bidicode.dependencies

import com.zenratro.lib.entities.resources.Side
import com.zenratro.lib.entities.resources.bidicode.BidiType
import com.zenratro.resource.database.IBlockingResourcesDatabase

/**
 * Which codes a document side may carry, from the resources database. The database tells which
 * sides a document has but not which codes are printed on them, so a side the document has may
 * carry any kind of code, and a side it lacks, or an unknown document, none.
 */
class ResourcesBidiCodePlacementsProvider(private val database: IBlockingResourcesDatabase) {

    /**
     * @param side 0 for the obverse, 1 for the reverse.
     */
    fun getPlacements(documentId: String, side: Int): List<BidiType> {
        val document = database.getDocumentById(documentId) ?: return emptyList()
        val face = when (Side.values()[side]) {
            Side.OBVERSE -> document.obverse
            Side.REVERSE -> document.reverse
        }
        return if (face == null) emptyList() else BidiType.values().toList()
    }
}
