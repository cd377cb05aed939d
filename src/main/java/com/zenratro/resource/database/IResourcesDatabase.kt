package com.zenratro.resource.database

import com.zenratro.lib.entities.resources.Document

/**
 * Static data of the capture SDKs: documents, countries, detector resources. [init] must finish
 * before any other call.
 */
interface IResourcesDatabase {
    suspend fun init()

    /**
     * Null for an unknown or null id.
     */
    suspend fun getDocumentById(documentId: String?): Document?

    /**
     * ISO alpha-2 country code to the ids of its documents.
     */
    suspend fun getDocumentIdsByCountryMap(): Map<String, List<String>>

    suspend fun getTemplateBytes(templateName: String): ByteArray

    suspend fun getCascadeBytes(cascadeName: String): ByteArray

    suspend fun releaseResources()
}
