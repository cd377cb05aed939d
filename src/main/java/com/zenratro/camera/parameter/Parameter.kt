package com.zenratro.camera.parameter

/**
 * The camera's modes, set through [ParametersBuilder].
 */
class Parameter private constructor() {

    enum class CaptureMode { PICTURE }

    enum class ColorEffectMode { NONE }

    /** ON fires at the picture, TORCH stays lit. */
    enum class FlashMode { OFF, ON, TORCH }

    enum class FocusMode { AUTO, CONTINUOUS_PICTURE, FIXED, INFINITY }

    enum class SceneMode { NONE, AUTO }

    enum class WhiteBalanceMode { NONE, AUTO }
}
