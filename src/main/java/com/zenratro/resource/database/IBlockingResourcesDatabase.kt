/*
 * The lookups of IResourcesDatabase without init, as plain functions. BlockingResourcesDatabase
 * implements it by running each suspending call to completion.
 */
package com.zenratro.resource.database

import com.zenratro.lib.entities.resources.Document

/**
 * [IResourcesDatabase] for callers that may block.
 */
interface IBlockingResourcesDatabase {
    fun getDocumentById(documentId: String?): Document?

    fun getDocumentIdsByCountryMap(): Map<String, List<String>>

    fun getTemplateBytes(templateName: String): ByteArray

    fun getCascadeBytes(cascadeName: String): ByteArray

    @Throws(InterruptedException::class)
    fun releaseResources()
}
