package com.zenratro.contextualdata.network

interface INetworkContextualDataProvider {
    /**
     * The device's address on its active network; null without one.
     */
    fun getIpAddress(): String?

    /**
     * Null when the app may not read the network state.
     */
    fun getNetworkConnectionType(): NetworkType?
}
