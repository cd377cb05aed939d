package com.zenratro.math.geometry

import android.graphics.Point

import kotlin.math.roundToInt

/**
 * A point or a size in a plane.
 */
data class Vector2(val x: Double, val y: Double) {

    /**
     * Divides component by component: (4000, 3000) / (2000, 1500) is (2, 2).
     */
    operator fun div(other: Vector2): Vector2 = Vector2(x / other.x, y / other.y)

    fun toPoint(): Point = Point(x.roundToInt(), y.roundToInt())

    companion object {
        @JvmStatic
        fun from(point: Point): Vector2 = Vector2(point.x.toDouble(), point.y.toDouble())
    }
}
