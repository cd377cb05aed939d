package com.zenratro.metadata

import android.content.Context
import android.media.ExifInterface

import com.zenratro.metadata.entities.ArtifactClass

import java.io.File
import java.io.IOException

/**
 * Writes the EXIF metadata of saved captures.
 */
object ExifMetadataIO {

    /**
     * Returns [jpeg] with EXIF tags: the software and its [version], the [artifactClass] as image
     * description and the codes read from the document as user comment. Bytes after the JPEG
     * image are kept. Throws IllegalStateException when the image cannot be rewritten.
     */
    @JvmStatic
    fun writeDocumentCaptureMetadata(
        context: Context,
        version: String,
        jpeg: ByteArray,
        bidiCodes: List<*>,
        artifactClass: ArtifactClass
    ): ByteArray {
        var file: File? = null
        try {
            file = File.createTempFile("metadata", ".jpg", context.cacheDir)
            file.writeBytes(jpeg)
            ExifInterface(file.absolutePath).apply {
                setAttribute(ExifInterface.TAG_SOFTWARE, "DocumentCapture $version")
                setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, artifactClass.className)
                setAttribute(ExifInterface.TAG_USER_COMMENT, bidiCodes.joinToString(";"))
                saveAttributes()
            }
            return file.readBytes()
        } catch (e: IOException) {
            throw IllegalStateException(e)
        } finally {
            file?.delete()
        }
    }
}
