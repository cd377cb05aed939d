/*
 * Reports device and system details: OS name, version name and number, SDK version name, device
 * model and language.
 */
package com.zenratro.contextualdata.miscellaneous

interface IMiscellaneousContextualDataProvider {
    fun getOsName(): String

    fun getOsVersionName(): String

    fun getOsVersionNumber(): Int

    fun getSdkVersionName(): String

    fun getDeviceModel(): String

    fun getLanguage(): String
}
