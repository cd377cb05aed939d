package com.zenratro.metadata.entities

import java.security.MessageDigest

/**
 * Integrity values appended to saved captures.
 */
object IntegrityCalculation {

    /**
     * The digest of [data] by [algorithm] (e.g. "SHA-256"), as the bytes of its lower-case hex
     * string.
     */
    @JvmStatic
    fun hashString(data: ByteArray, algorithm: String): ByteArray =
        MessageDigest.getInstance(algorithm).digest(data)
            .joinToString("") { "%02x".format(it) }.toByteArray()
}
