// Stand-in for the camera device: there is no camera hardware here. Its "sensor" is the images
// of the camera.image setting (androidx.camera.core.CameraImages): successive preview frames show
// them in order and the last one repeats; a picture is the image the preview shows, as JPEG.
// Frames are pulled, one per requestFrame. Flash, torch, focus and the other parameters are
// accepted and reported through the listeners as a device reports them; they do not change the
// image. While the media recorder runs, every frame shown is appended as a JPEG to its output
// file (a Motion JPEG stream). Callbacks run on the looper of the thread that opened the camera.
package com.zenratro.camera

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper

import androidx.camera.core.CameraImages

import com.zenratro.camera.parameter.Parameter
import com.zenratro.camera.parameter.ParametersBuilder
import com.zenratro.camera.picture.Picture
import com.zenratro.camera.picture.SimplePictureFactory
import com.zenratro.camera.resolution.Resolution

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer

class Camera private constructor(private val context: Context, val facing: Facing, size: Resolution) {
    enum class Facing { FRONT, BACK }

    enum class PreviewMode { PULL }

    enum class Error { UNAVAILABLE }

    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<CameraListener>()
    private val pictures = SimplePictureFactory()
    private var framesShown = 0
    private var jpegQuality = 95
    private var running = false
    private var focus: Runnable? = null
    private var recorderFile: File? = null
    private var recording: FileOutputStream? = null

    var properties = CameraProperties(Parameter.FocusMode.AUTO, Parameter.FlashMode.OFF, size, size)
        private set

    internal val supportedPreviewResolutions = listOf(size)
    internal val supportedPictureResolutions = listOf(size)

    fun addCameraListener(listener: CameraListener) { listeners.addIfAbsent(listener) }

    fun removeCameraListener(listener: CameraListener) { listeners.remove(listener) }

    /**
     * Reports onStarted, then onPreviewStarted once the preview runs.
     */
    fun start() {
        running = true
        handler.post { listeners.forEach { it.onStarted(this) } }
        handler.post { listeners.forEach { it.onPreviewStarted(this) } }
    }

    /**
     * Frames and pictures still pending are dropped.
     */
    fun stop() {
        running = false
        stopAutoFocus()
        stopMediaRecorder()
    }

    fun setPreviewMode(mode: PreviewMode) {
        // Pull is the only mode this device has: a frame comes for each requestFrame.
    }

    /**
     * The next frame reaches onPreviewReady one frame interval later.
     */
    fun requestFrame() {
        if (running) handler.postDelayed(CameraImages.handling(framesShown) { if (running) showFrame() }, FRAME_INTERVAL_MS)
    }

    fun recycle(picture: Picture) {
        // Every frame has its own buffer here, so there is nothing to give back.
    }

    fun createParametersBuilder() = ParametersBuilder(this)

    internal fun applyParameters(builder: ParametersBuilder, action: CameraAction?) {
        properties = CameraProperties(
            builder.focusModes?.firstOrNull() ?: properties.focusMode,
            builder.flashMode ?: properties.flashMode,
            builder.selectedPreviewResolution,
            builder.selectedPictureResolution
        )
        builder.jpegQuality?.let { jpegQuality = it }
        handler.post {
            listeners.forEach { it.onParametersChanged(this) }
            action?.execute(true)
        }
    }

    /**
     * Focus always succeeds, after FOCUS_MS.
     */
    fun startAutoFocus(action: CameraAction) {
        stopAutoFocus()
        focus = Runnable { focus = null; action.execute(true) }.also { handler.postDelayed(it, FOCUS_MS) }
    }

    fun stopAutoFocus() {
        focus?.let { handler.removeCallbacks(it) }
        focus = null
    }

    fun stopAutoFocus(action: CameraAction) {
        stopAutoFocus()
        handler.post { action.execute(true) }
    }

    fun takePicture() = takePicture(0)

    fun takePicture(delayMillis: Int) {
        handler.postDelayed({
            if (!running) return@postDelayed
            val bitmap = image((framesShown - 1).coerceAtLeast(0)) ?: return@postDelayed
            val jpeg = jpeg(bitmap, jpegQuality)
            val picture = pictures.create(direct(jpeg), Resolution(bitmap.width, bitmap.height), 0, false, false)
            listeners.forEach { it.onPictureReady(this, picture) }
        }, delayMillis + SHUTTER_MS)
    }

    /**
     * Restarts the preview (onPreviewStarted), then hands [ready] the action that pulls the next
     * frame, to execute with true once it is ready for frames.
     */
    fun restartPreview(ready: Consumer<CameraAction>) {
        running = true
        handler.post {
            listeners.forEach { it.onPreviewStarted(this) }
            ready.accept(CameraAction { if (it) requestFrame() })
        }
    }

    /**
     * Gets the recorder ready to write to [output] and reports it through
     * onMediaRecorderInitialized.
     */
    fun initializeMediaRecorder(output: File) {
        recorderFile = output
        val recorder = MediaRecorder(context).apply { setOutputFile(output) }
        handler.post { listeners.forEach { it.onMediaRecorderInitialized(this, recorder) } }
    }

    fun startMediaRecorder(action: CameraAction) {
        val file = recorderFile
        recording = file?.let { FileOutputStream(it) }
        handler.post { action.execute(file != null) }
    }

    fun stopMediaRecorder() {
        recording?.close()
        recording = null
    }

    private fun showFrame() {
        val bitmap = image(framesShown) ?: return
        framesShown++
        recording?.write(jpeg(bitmap, jpegQuality))
        val preview = pictures.create(
            direct(nv21(bitmap)), Resolution(bitmap.width, bitmap.height), 0, true, false
        )
        listeners.forEach { it.onPreviewReady(this, preview) }
    }

    /**
     * The image of frame [n], at the preview size; an image that cannot be read is an error.
     */
    private fun image(n: Int): Bitmap? {
        val size = properties.previewResolution
        val bitmap = try {
            CameraImages.frame(n)
        } catch (e: IllegalArgumentException) {
            null
        }
        if (bitmap == null) {
            listeners.forEach { it.onError(this, Error.UNAVAILABLE) }
            return null
        }
        return if (bitmap.width == size.width && bitmap.height == size.height) bitmap
        else Bitmap.createScaledBitmap(bitmap, size.width, size.height, true)
    }

    companion object {
        const val FRAME_INTERVAL_MS = 33L
        const val FOCUS_MS = 100L
        const val SHUTTER_MS = 50L

        /**
         * Opens the camera the query asks for. Without a readable image in camera.image there is
         * no camera.
         */
        @JvmStatic
        @Throws(CameraException::class)
        fun open(context: Context, query: CameraQuery): Camera {
            val first = try {
                CameraImages.frame(0)
            } catch (e: IllegalArgumentException) {
                throw CameraException("No camera: ${e.message}", e)
            } ?: throw CameraException("No camera: the camera.image setting is absent")
            return Camera(context, query.facing, Resolution(first.width, first.height))
        }

        /** Detectors take direct buffers only. */
        private fun direct(bytes: ByteArray): ByteBuffer = ByteBuffer.allocateDirect(bytes.size).put(bytes).apply { flip() }

        private fun jpeg(bitmap: Bitmap, quality: Int): ByteArray =
            ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }.toByteArray()

        /**
         * The bitmap as NV21: the luminance plane, then V and U for each 2x2 block.
         */
        private fun nv21(bitmap: Bitmap): ByteArray {
            val width = bitmap.width
            val height = bitmap.height
            val pixels = IntArray(width * height).also { bitmap.getPixels(it, 0, width, 0, 0, width, height) }
            val yuv = ByteArray(width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2))
            for (y in 0 until height) {
                for (x in 0 until width) {
                    val c = pixels[y * width + x]
                    val r = (c shr 16) and 0xff
                    val g = (c shr 8) and 0xff
                    val b = c and 0xff
                    yuv[y * width + x] = (0.299 * r + 0.587 * g + 0.114 * b).toInt().coerceIn(0, 255).toByte()
                    if (y % 2 == 0 && x % 2 == 0) {
                        val i = width * height + (y / 2) * width + x
                        yuv[i] = (0.5 * r - 0.419 * g - 0.081 * b + 128).toInt().coerceIn(0, 255).toByte()
                        yuv[i + 1] = (-0.169 * r - 0.331 * g + 0.5 * b + 128).toInt().coerceIn(0, 255).toByte()
                    }
                }
            }
            return yuv
        }
    }
}
