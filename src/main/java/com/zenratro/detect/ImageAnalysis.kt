package com.zenratro.detect

/**
 * Which checks of the image a detection runs besides finding the object.
 */
data class ImageAnalysis(
    val underExposureDetectionEnabled: Boolean = false,
    val overExposureDetectionEnabled: Boolean = false,
    val outOfFocusDetectionEnabled: Boolean = false,
    val detectLightBlobs: Boolean = false,
    val detectCameraFlash: Boolean = false
)
