package com.zenratro.contextualdata

import android.content.Context
import android.content.pm.PackageManager

object ContextualDataUtil {
    /**
     * Runs [block] only when the app holds [permission], so no data is read without it.
     *
     * @return what [block] returns, or null when the permission is not granted
     */
    fun requiresPermission(context: Context, permission: String, block: () -> Any?): Any? =
        if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) block() else null
}
