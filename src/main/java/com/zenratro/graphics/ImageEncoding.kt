package com.zenratro.graphics

/**
 * How a frame's bytes hold its pixels. YUV is NV21: a full-size luminance plane followed by
 * interleaved V and U at half resolution. RGBA and BGRA hold 4 bytes per pixel as
 * android.graphics.Bitmap.copyPixelsToBuffer writes them.
 */
enum class ImageEncoding {
    YUV,
    RGBA,
    BGRA
}
