package com.zenratro.camera

import com.zenratro.camera.parameter.Parameter
import com.zenratro.camera.resolution.Resolution

/**
 * The settings the camera works with now.
 */
data class CameraProperties(
    val focusMode: Parameter.FocusMode,
    val flashMode: Parameter.FlashMode,
    val previewResolution: Resolution,
    val pictureResolution: Resolution
)
