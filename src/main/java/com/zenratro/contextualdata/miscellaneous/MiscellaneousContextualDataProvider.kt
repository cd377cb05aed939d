/*
 * Returns OS, SDK, device and language identifiers read from constants, Build fields and the
 * default Locale, with no state kept between calls.
 */
package com.zenratro.contextualdata.miscellaneous

import android.os.Build
import java.util.Locale

class MiscellaneousContextualDataProvider() : IMiscellaneousContextualDataProvider  {
    override fun getOsName(): String = "Android"

    override fun getOsVersionName(): String = Build.VERSION.RELEASE

    override fun getOsVersionNumber(): Int = Build.VERSION.SDK_INT

    override fun getSdkVersionName(): String = "8.3.0"

    /**
     * The fields are joined by single spaces, so the release string appears both here and in
     * getOsVersionName.
     */
    override fun getDeviceModel(): String = "${Build.MANUFACTURER} ${Build.MODEL} ${Build.VERSION.RELEASE}"

    override fun getLanguage(): String = Locale.getDefault().language
}
