package com.zenratro.camera.parameter

import com.zenratro.camera.Camera
import com.zenratro.camera.CameraAction
import com.zenratro.camera.MeteringArea
import com.zenratro.camera.resolution.CaptureResolutionSelectionStrategy
import com.zenratro.camera.resolution.PreviewResolutionSelectionStrategy
import com.zenratro.camera.resolution.Resolution

/**
 * Collects camera settings; [build] picks the resolutions and [apply] hands everything to the
 * camera. A setting left unset keeps the camera's current value. (Setters use also, not apply,
 * which would be the member apply here.)
 */
class ParametersBuilder internal constructor(private val camera: Camera) {

    internal var flashMode: Parameter.FlashMode? = null
    internal var focusModes: List<Parameter.FocusMode>? = null
    internal var jpegQuality: Int? = null
    internal var zoomLevel: Int? = null
    internal var meteringArea: MeteringArea? = null
    internal var sceneMode: Parameter.SceneMode? = null
    internal var whiteBalanceMode: Parameter.WhiteBalanceMode? = null
    internal var colorEffectMode: Parameter.ColorEffectMode? = null
    internal var captureMode: Parameter.CaptureMode? = null
    private var preferredPreviewResolution: Resolution? = null
    private var preferredCaptureResolution: Resolution? = null
    private var previewStrategy: PreviewResolutionSelectionStrategy? = null
    private var captureStrategy: CaptureResolutionSelectionStrategy? = null

    var selectedPreviewResolution: Resolution = camera.properties.previewResolution
        private set
    var selectedPictureResolution: Resolution = camera.properties.pictureResolution
        private set

    fun setFlashMode(mode: Parameter.FlashMode) = also { flashMode = mode }

    /**
     * The first mode of [modes] that the camera supports is used.
     */
    fun setFocusMode(modes: List<Parameter.FocusMode>) = also { focusModes = modes }

    fun setFocusMode(mode: Parameter.FocusMode) = setFocusMode(listOf(mode))

    fun setZoomLevel(level: Int) = also { zoomLevel = level }

    /** From 1 to 100. */
    fun setJpegQualityLevel(quality: Int) = also { jpegQuality = quality }

    fun setMeteringArea(area: MeteringArea) = also { meteringArea = area }

    fun setSceneMode(mode: Parameter.SceneMode) = also { sceneMode = mode }

    fun setWhiteBalanceMode(mode: Parameter.WhiteBalanceMode) = also { whiteBalanceMode = mode }

    fun setColorEffectMode(mode: Parameter.ColorEffectMode) = also { colorEffectMode = mode }

    fun setCaptureMode(mode: Parameter.CaptureMode) = also { captureMode = mode }

    fun setPreferredPreviewResolution(resolution: Resolution) = also { preferredPreviewResolution = resolution }

    fun setPreferredCaptureResolution(resolution: Resolution) = also { preferredCaptureResolution = resolution }

    fun setPreviewResolutionSelectionStrategy(strategy: PreviewResolutionSelectionStrategy) =
        also { previewStrategy = strategy }

    fun setCaptureResolutionSelectionStrategy(strategy: CaptureResolutionSelectionStrategy) =
        also { captureStrategy = strategy }

    /**
     * Selects the preview and picture resolutions: each strategy chooses among the camera's
     * supported ones for the preferred resolution, or the current one when none is preferred.
     * Without a strategy the current resolution stays.
     */
    fun build() = also {
        previewStrategy?.let {
            selectedPreviewResolution = it.select(
                ArrayList(camera.supportedPreviewResolutions), preferredPreviewResolution ?: selectedPreviewResolution
            )
        }
        captureStrategy?.let {
            selectedPictureResolution = it.select(
                ArrayList(camera.supportedPictureResolutions), preferredCaptureResolution ?: selectedPictureResolution
            )
        }
    }

    /**
     * Sets the camera up with these settings; [action] runs once they are in effect.
     */
    fun apply(action: CameraAction?) = camera.applyParameters(this, action)
}
