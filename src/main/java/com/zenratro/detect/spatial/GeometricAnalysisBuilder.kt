package com.zenratro.detect.spatial

import com.zenratro.math.geometry.Rectangle
import com.zenratro.vdlibraryimageprocessing.VDConstantDefinition.TemplateProximity

import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Measures a detection result against the reference object it should fill: its proximity.
 */
class GeometricAnalysisBuilder {
    private var referenceObject = Rectangle.EMPTY
    private var result = Rectangle.EMPTY
    private var viewport = Rectangle.EMPTY

    fun referenceObject(referenceObject: Rectangle) = apply { this.referenceObject = referenceObject }
    fun result(result: Rectangle) = apply { this.result = result }
    fun viewport(viewport: Rectangle) = apply { this.viewport = viewport }

    /**
     * NOT_FOUND for an empty result. A result cut by the viewport's edge, or whose centre is
     * off the reference's centre by more than a quarter of its width or height, is NOT_CENTERED.
     * Otherwise the size decides, as the square root of the result's area over the reference's:
     * below 0.6 EXTREMELY_FAR, below 0.75 FAR, below 0.9 MIDDLE_DISTANCE, up to 1.1 CLOSE (the
     * fit), up to 1.25 VERY_CLOSE, and above EXTREMELY_CLOSE.
     */
    fun build(): TemplateProximity {
        if (result.isEmpty()) return TemplateProximity.NOT_FOUND
        if (referenceObject.isEmpty()) return TemplateProximity.ERROR
        val offsetX = abs(centre(result.position.x, result.dimensions.x) - centre(referenceObject.position.x, referenceObject.dimensions.x))
        val offsetY = abs(centre(result.position.y, result.dimensions.y) - centre(referenceObject.position.y, referenceObject.dimensions.y))
        if ((viewport.isNotEmpty() && !result.within(viewport)) ||
            offsetX > referenceObject.dimensions.x / 4 || offsetY > referenceObject.dimensions.y / 4
        ) {
            return TemplateProximity.NOT_CENTERED
        }
        val size = sqrt(result.area() / referenceObject.area())
        return when {
            size < 0.6 -> TemplateProximity.EXTREMELY_FAR
            size < 0.75 -> TemplateProximity.FAR
            size < 0.9 -> TemplateProximity.MIDDLE_DISTANCE
            size <= 1.1 -> TemplateProximity.CLOSE
            size <= 1.25 -> TemplateProximity.VERY_CLOSE
            else -> TemplateProximity.EXTREMELY_CLOSE
        }
    }

    private fun centre(start: Double, length: Double) = start + length / 2
}
