package com.zenratro.contextualdata

/**
 * Collects what the providers return into one map.
 *
 * @param contextualDataProvider the providers to read
 * @param shouldLocate whether the device's last known location is added
 */
class SdkContextualDataUseCase(
    private val contextualDataProvider: ContextualDataProvider,
    private val shouldLocate: Boolean
) {

    /**
     * Each value by the name of the provider call that gave it, as text; a call that gives null
     * (no permission, no network, no storage) leaves its entry out.
     */
    fun getAllAvailableData(): Map<String, String> {
        val memory = contextualDataProvider.memoryProvider
        val miscellaneous = contextualDataProvider.miscellaneousProvider
        val network = contextualDataProvider.networkProvider
        val data = mutableMapOf<String, Any?>(
            "ramSizeBytes" to memory.getRamSizeBytes(),
            "internalStorageSizeBytes" to memory.getInternalStorageSizeBytes(),
            "externalStorageSizeBytes" to memory.getExternalStorageSizeBytes(),
            "osName" to miscellaneous.getOsName(),
            "osVersionName" to miscellaneous.getOsVersionName(),
            "osVersionNumber" to miscellaneous.getOsVersionNumber(),
            "sdkVersionName" to miscellaneous.getSdkVersionName(),
            "deviceModel" to miscellaneous.getDeviceModel(),
            "language" to miscellaneous.getLanguage(),
            "networkConnectionType" to network.getNetworkConnectionType()?.name,
            "ipAddress" to network.getIpAddress(),
            "wifiEnabled" to network.isWifiEnabled(),
            "wifiSsid" to network.getWifiSsid(),
            "wifiBssid" to network.getWifiBssid(),
            "wifiRssi" to network.getWifiRssi(),
            "wifiSignalLevel" to network.getWifiSignalLevel()
        )
        if (shouldLocate) {
            contextualDataProvider.getLastKnownLocation()?.let { location ->
                data["latitude"] = location.latitude
                data["longitude"] = location.longitude
            }
        }
        return data.mapNotNull { (key, value) -> value?.let { key to it.toString() } }.toMap()
    }
}
