/*
 * Holds process-wide instances of a resources database and a blocking wrapper built around it.
 * init creates the database through AndroidResourcesDatabaseFactory, calls its init, and wraps it.
 * The getters throw IllegalArgumentException through requireNotNull before init or after
 * releaseResources. releaseResources clears everything so that init can build new instances.
 */
package com.zenratro.di

import android.content.Context

import com.zenratro.resource.database.BlockingResourcesDatabase
import com.zenratro.resource.database.IBlockingResourcesDatabase
import com.zenratro.resource.database.IResourcesDatabase
import com.zenratro.resource.database.factory.AndroidResourcesDatabaseFactory

import kotlinx.coroutines.runBlocking

object CommonLibraryDepInjector {

    private var alreadyInitialized : Boolean = false

    private var resourcesDatabaseLazy : IResourcesDatabase? = null
    private var blockingResourcesDatabaseLazy : IBlockingResourcesDatabase? = null

    @JvmStatic fun getResourcesDatabase() : IResourcesDatabase {
        return requireNotNull(resourcesDatabaseLazy)
    }

    @JvmStatic fun getBlockingResourcesDatabase() : IBlockingResourcesDatabase {
        return requireNotNull(blockingResourcesDatabaseLazy)
    }

    @Throws(InterruptedException::class)
    @JvmStatic fun releaseResources() {
        // Only the blocking wrapper is asked to release its resources; the other reference is just
        // cleared.
        blockingResourcesDatabaseLazy?.releaseResources()
        blockingResourcesDatabaseLazy = null
        resourcesDatabaseLazy = null
        alreadyInitialized = false
    }

    /**
     * The body runs in runBlocking, so the caller's thread waits until creation and init finish;
     * repeated calls do nothing until releaseResources is called.
     */
    @JvmStatic fun init(context: Context) = runBlocking {
        if (alreadyInitialized) {
            return@runBlocking
        }
        resourcesDatabaseLazy = AndroidResourcesDatabaseFactory(context).create().apply { init() }
        blockingResourcesDatabaseLazy = BlockingResourcesDatabase(getResourcesDatabase())
        alreadyInitialized = true
    }

}
