package com.zenratro.camera

/**
 * The camera could not be opened or used.
 */
class CameraException(message: String, cause: Throwable? = null) : Exception(message, cause)
