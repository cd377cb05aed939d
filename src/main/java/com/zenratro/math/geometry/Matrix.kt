package com.zenratro.math.geometry

/**
 * An axis-aligned transform of the plane: a scale per axis, then a translation. A point (x, y)
 * becomes (scaleX * x + translateX, scaleY * y + translateY).
 */
class Matrix internal constructor(
    private val scaleX: Double,
    private val scaleY: Double,
    private val translateX: Double = 0.0,
    private val translateY: Double = 0.0
) {

    internal fun transform(point: Vector2): Vector2 =
        Vector2(scaleX * point.x + translateX, scaleY * point.y + translateY)

    /**
     * The transform that undoes this one. A scale of 0 has no inverse.
     */
    fun inverse(): Matrix {
        require(scaleX != 0.0 && scaleY != 0.0) { "A matrix with a zero scale has no inverse." }
        return Matrix(1.0 / scaleX, 1.0 / scaleY, -translateX / scaleX, -translateY / scaleY)
    }

    companion object {
        @JvmStatic
        fun scale(x: Double, y: Double): Matrix = Matrix(x, y)
    }
}
