package com.zenratro.camera.picture

import com.zenratro.camera.resolution.Resolution

import java.nio.ByteBuffer

class SimplePictureFactory {
    /**
     * @param buffer NV21 bytes when [preview], JPEG bytes otherwise.
     */
    fun create(buffer: ByteBuffer, resolution: Resolution, rotation: Int, preview: Boolean, mirrored: Boolean): Picture =
        Picture(buffer, resolution, rotation, preview, mirrored)
}
