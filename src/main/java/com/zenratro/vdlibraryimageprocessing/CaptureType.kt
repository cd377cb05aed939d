package com.zenratro.vdlibraryimageprocessing

/**
 * Whether detection runs on pictures (DOCUMENT) or on a stream of preview frames (VIDEO).
 */
enum class CaptureType {
    DOCUMENT,
    VIDEO
}
