package com.zenratro.contextualdata.network.wifi

/**
 * Wi-Fi state and the connected access point; each is null when the app may not read it.
 */
interface IWifiContextualDataProvider {
    fun getWifiBssid(): String?

    fun getWifiRssi(): Int?

    fun getWifiSignalLevel(): Int?

    fun getWifiSsid(): String?

    fun isWifiEnabled(): Boolean?
}
