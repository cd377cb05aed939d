package com.zenratro.camera.resolution

import android.graphics.Point

import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * A picture or preview size in pixels, as a camera reports it (width along the sensor's long
 * side).
 */
class Resolution(@JvmField val width: Int, @JvmField val height: Int) {

    /** Width over height; 0 for an empty resolution. */
    val aspectRatio: Float get() = if (height == 0) 0f else width.toFloat() / height

    /** The number of pixels. */
    val mp: Int get() = width * height

    fun toPoint(): Point = Point(width, height)

    /**
     * Whether [other] has the same width and height; null never has.
     */
    fun isEqualFormat(other: Resolution?): Boolean = other != null && other.width == width && other.height == height

    override fun toString(): String = "${width}x$height"

    companion object {
        /** Full HD, whose 16:9 aspect ratio pictures and previews prefer. */
        @JvmField
        val OPTIMAL_ASPECT_RATIO = Resolution(1920, 1080)

        /** An empty resolution, 0x0. */
        @JvmStatic
        fun create(): Resolution = Resolution(0, 0)

        @JvmStatic
        fun from(point: Point): Resolution = Resolution(point.x, point.y)

        /**
         * The resolution with the optimal aspect ratio and [megapixels] x 1024 x 1024 pixels,
         * rounded: 8 gives 3862x2172.
         */
        @JvmStatic
        fun findOptimalResolutionForMegapixels(megapixels: Float): Resolution {
            val ratio = OPTIMAL_ASPECT_RATIO.aspectRatio
            val height = sqrt(megapixels * 1024f * 1024f / ratio)
            return Resolution((height * ratio).roundToInt(), height.roundToInt())
        }
    }
}
