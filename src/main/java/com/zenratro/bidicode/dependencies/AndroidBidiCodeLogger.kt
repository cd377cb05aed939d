package com.zenratro.bidicode.dependencies

import android.util.Log

/**
 * Logs bidi code searches to the Android log under [tag].
 */
class AndroidBidiCodeLogger(private val tag: String) {
    fun log(message: String) {
        Log.d(tag, message)
    }
}
