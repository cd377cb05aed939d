/*
 * Lets a caller handle only the camera events it needs; any event a subclass does not override is
 * dropped.
 */
package com.zenratro.camera

import android.media.MediaRecorder

import com.zenratro.camera.picture.Picture

/**
 * A [CameraListener] that ignores every event; subclasses override the ones they need.
 */
open class CameraAdapter : CameraListener {
    override fun onStarted(camera: Camera) {}
    override fun onPreviewStarted(camera: Camera) {}
    override fun onPreviewReady(camera: Camera, preview: Picture) {}
    override fun onPictureReady(camera: Camera, picture: Picture) {}
    override fun onParametersChanged(camera: Camera) {}
    override fun onMediaRecorderInitialized(camera: Camera, mediaRecorder: MediaRecorder) {}
    /**
     * Left empty, camera errors vanish unless a subclass overrides this.
     */
    override fun onError(camera: Camera, error: Camera.Error) {}
}
