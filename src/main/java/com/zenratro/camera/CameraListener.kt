/*
 * Declares what a camera reports to its observers, from starting through to errors; every callback
 * passes the reporting camera, so one listener can tell several apart.
 */
package com.zenratro.camera

import android.media.MediaRecorder

import com.zenratro.camera.picture.Picture

/**
 * Camera events, delivered on the thread that opened the camera.
 */
interface CameraListener {
    fun onStarted(camera: Camera)
    fun onPreviewStarted(camera: Camera)
    fun onPreviewReady(camera: Camera, preview: Picture)
    fun onPictureReady(camera: Camera, picture: Picture)
    fun onParametersChanged(camera: Camera)
    fun onMediaRecorderInitialized(camera: Camera, mediaRecorder: MediaRecorder)
    fun onError(camera: Camera, error: Camera.Error)
}
