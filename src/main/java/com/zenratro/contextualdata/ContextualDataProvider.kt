package com.zenratro.contextualdata

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.zenratro.contextualdata.memory.IMemoryContextualDataProvider
import com.zenratro.contextualdata.memory.MemoryContextualDataProvider
import com.zenratro.contextualdata.miscellaneous.IMiscellaneousContextualDataProvider
import com.zenratro.contextualdata.miscellaneous.MiscellaneousContextualDataProvider
import com.zenratro.contextualdata.network.NetworkContextualDataProvider

/**
 * Holds the memory, miscellaneous and network providers, all built from one context.
 *
 * @param context [Context] the providers read the device through
 */
class ContextualDataProvider(val context: Context) {

    val memoryProvider: IMemoryContextualDataProvider = MemoryContextualDataProvider(context)

    val miscellaneousProvider: IMiscellaneousContextualDataProvider = MiscellaneousContextualDataProvider()

    val networkProvider = NetworkContextualDataProvider(context)

    /**
     * The most recent last known location of the enabled location providers; null without
     * ACCESS_COARSE_LOCATION or when no provider has a fix.
     */
    fun getLastKnownLocation() =
        ContextualDataUtil.requiresPermission(context, "android.permission.ACCESS_COARSE_LOCATION") {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locationManager.getProviders(true)
                .mapNotNull { provider -> locationManager.getLastKnownLocation(provider) }
                .maxByOrNull { location -> location.time }
        } as Location?
}
