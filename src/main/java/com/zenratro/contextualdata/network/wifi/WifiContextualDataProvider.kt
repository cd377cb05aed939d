/*
 * Reads Wi-Fi details from the system WifiManager. Every getter runs its read inside
 * requiresWifiState, which passes it to the permission check for ACCESS_WIFI_STATE and casts the
 * untyped result back to the declared type. The signal level is worked out from the RSSI getter,
 * so it goes through the same check.
 */
package com.zenratro.contextualdata.network.wifi

import android.content.Context
import android.net.wifi.WifiManager
import com.zenratro.contextualdata.ContextualDataUtil

/**
 * Provides Wi-Fi information read from the [WifiManager].
 *
 * @param context [Context] to retrieve the Wi-Fi service
 */
@Suppress("DEPRECATION")
class WifiContextualDataProvider(val context: Context) : IWifiContextualDataProvider {

    /**
     * Looked up once, at construction, from the application context rather than the given one, and
     * shared by every getter.
     */
    private val wifiManager =
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    /**
     * The block's value comes back as Any?; the nullable cast restores the type, and a null result
     * passes through as null.
     */
    override fun getWifiBssid() = requiresWifiState { wifiManager.connectionInfo.bssid } as String?

    override fun getWifiRssi() = requiresWifiState { wifiManager.connectionInfo.rssi } as Int?

    /**
     * The RSSI on a scale of 0 (weakest) to [SIGNAL_LEVELS] - 1.
     */
    override fun getWifiSignalLevel() =
        getWifiRssi()?.let { rssi -> WifiManager.calculateSignalLevel(rssi, SIGNAL_LEVELS) }

    override fun getWifiSsid() = requiresWifiState { wifiManager.connectionInfo.ssid } as String?

    override fun isWifiEnabled() = requiresWifiState { wifiManager.isWifiEnabled } as Boolean?

    private fun requiresWifiState(block: () -> Any?) =
        ContextualDataUtil.requiresPermission(context, "android.permission.ACCESS_WIFI_STATE", block)

    private companion object {
        // With five buckets, calculateSignalLevel gives a level from 0 to 4.
        const val SIGNAL_LEVELS = 5
    }
}
