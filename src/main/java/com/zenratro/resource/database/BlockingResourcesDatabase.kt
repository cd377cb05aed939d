/*
 * Wraps each suspending IResourcesDatabase call in runBlocking, so callers without coroutines get
 * plain return values. init is not forwarded, so the wrapped database must be initialised before
 * this class is used.
 */
package com.zenratro.resource.database

import kotlinx.coroutines.runBlocking

/**
 * Each call blocks the calling thread until [database] answers.
 */
class BlockingResourcesDatabase(private val database: IResourcesDatabase) : IBlockingResourcesDatabase {

    override fun getDocumentById(documentId: String?) = runBlocking { database.getDocumentById(documentId) }

    override fun getDocumentIdsByCountryMap() = runBlocking { database.getDocumentIdsByCountryMap() }

    override fun getTemplateBytes(templateName: String) = runBlocking { database.getTemplateBytes(templateName) }

    override fun getCascadeBytes(cascadeName: String) = runBlocking { database.getCascadeBytes(cascadeName) }

    override fun releaseResources() = runBlocking { database.releaseResources() }
}
