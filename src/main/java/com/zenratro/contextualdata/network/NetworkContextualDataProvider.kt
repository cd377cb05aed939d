/*
 * Reports the active connection type and the device's IP address, and forwards Wi-Fi queries to a
 * WifiContextualDataProvider built from the same context. getIpAddress first calls
 * getNetworkConnectionType, then reads the Wi-Fi manager's address for Wi-Fi or scans the network
 * interfaces for other connection types. Each system query runs inside
 * ContextualDataUtil.requiresPermission with the permission it needs, and its result is cast back
 * to the expected nullable type.
 */
package com.zenratro.contextualdata.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import com.zenratro.contextualdata.ContextualDataUtil
import com.zenratro.contextualdata.network.wifi.IWifiContextualDataProvider
import com.zenratro.contextualdata.network.wifi.WifiContextualDataProvider
import java.math.BigInteger
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Collections

/**
 * Provides information related to network or Wi-Fi
 *
 * @param context [Context] to retrieve network or Wi-Fi info related
 */
@Suppress("DEPRECATION")
class NetworkContextualDataProvider(val context: Context) : INetworkContextualDataProvider,
    IWifiContextualDataProvider {

    /**
     * The Wi-Fi getters at the end of the class delegate to this instance unchanged.
     */
    private val wifiProvider = WifiContextualDataProvider(context)

    private val appContext = context.applicationContext

    /**
     * Both a null type, which can come back from the permission wrapper, and NONE yield a null
     * address.
     */
    override fun getIpAddress(): String? = getNetworkConnectionType()?.let { connectionType ->
        when (connectionType) {
            NetworkType.NONE -> null
            NetworkType.WIFI -> getWifiIP()
            NetworkType.DATA, NetworkType.OTHER -> getNetworkInterfaceIpAddress()
        }
    }

    private fun getWifiIP() =
        ContextualDataUtil.requiresPermission(context, "android.permission.ACCESS_WIFI_STATE") {
            val wifiManager = getWifiManager()
            // Masking with 0xFFFFFFFFL keeps the int's 32 bits as a non-negative value, so an
            // address whose top byte is 0x80 or higher does not become a negative BigInteger.
            val bigIntegerAddress = BigInteger.valueOf(wifiManager.connectionInfo.ipAddress.toLong() and 0xFFFFFFFFL)
            // Change to Little Endian, four bytes whatever length the unsigned value has
            val ipByteArray = bigIntegerAddress.toByteArray().reversedArray().copyOf(4)
            // For example, the int 0x0A01A8C0 gives bytes 0A 01 A8 C0, which reversed become C0 A8
            // 01 0A and print as 192.168.1.10. A leading 0x00 sign byte ends up last after
            // reversal and copyOf drops it, while an array shorter than four bytes is zero-padded.
            InetAddress.getByAddress(ipByteArray).hostAddress
        } as String?

    private fun getNetworkInterfaceIpAddress() =
        ContextualDataUtil.requiresPermission(context, "android.permission.INTERNET") {
            var ipAddress: String? = null
            val networkInterfaces: List<NetworkInterface> = Collections.list(
                NetworkInterface.getNetworkInterfaces()
            )

            // Returns the first IPv4 or IPv6 address, whichever comes first in enumeration order,
            // from the first interface that is up and not loopback. The result is null if no
            // interface qualifies.
            for (networkInterface in networkInterfaces) {
                if (networkInterface.isUp && !networkInterface.isLoopback) {
                    val interfaceAddresses = Collections.list(networkInterface.inetAddresses)
                    for (interfaceAddress in interfaceAddresses) {
                        if (interfaceAddress is Inet4Address) {
                            ipAddress = interfaceAddress.hostAddress
                            return@requiresPermission ipAddress
                        }
                        if (interfaceAddress is Inet6Address) {
                            ipAddress = interfaceAddress.hostAddress
                            return@requiresPermission ipAddress
                        }
                    }
                }
            }
            ipAddress
        } as String?

    override fun getNetworkConnectionType() =
        ContextualDataUtil.requiresPermission(context, "android.permission.ACCESS_NETWORK_STATE") {
            val connectivityManager = getConnectivityManager()
            val networkCapabilities =
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            // Missing capabilities for the active network, including when there is no active
            // network, map to NONE. Wi-Fi is checked before cellular, so a network with both
            // transports reports WIFI.
            networkCapabilities?.let { capabilities ->
                when {
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.DATA
                    else -> NetworkType.OTHER
                }
            } ?: NetworkType.NONE
        } as NetworkType?

    private fun getWifiManager() =
        appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    private fun getConnectivityManager() =
        appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override fun getWifiBssid() = wifiProvider.getWifiBssid()

    override fun getWifiRssi() = wifiProvider.getWifiRssi()

    override fun getWifiSignalLevel() = wifiProvider.getWifiSignalLevel()

    override fun getWifiSsid() = wifiProvider.getWifiSsid()

    override fun isWifiEnabled() = wifiProvider.isWifiEnabled()
}
