package com.zenratro.contextualdata.network

/**
 * Kind of the active network: none, Wi-Fi, cellular data or any other transport.
 */
enum class NetworkType {
    NONE,
    WIFI,
    DATA,
    OTHER
}
