package com.zenratro.resource.database.factory

import android.content.Context

import com.zenratro.resource.database.AssetsResourcesDatabase
import com.zenratro.resource.database.IResourcesDatabase

/**
 * Creates the database that reads the application's assets; call init() on it before use.
 */
class AndroidResourcesDatabaseFactory(private val context: Context) {

    fun create(): IResourcesDatabase = AssetsResourcesDatabase(context.assets)
}
