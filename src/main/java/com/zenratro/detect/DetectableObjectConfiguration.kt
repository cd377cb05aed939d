package com.zenratro.detect

import android.graphics.Bitmap

/**
 * How to detect one object (a document face): its template image, its cascade classifier and
 * the detector's settings. An object unknown to the database has only its id.
 */
data class DetectableObjectConfiguration(
    val id: String,
    val template: Bitmap? = null,
    val cascade: String? = null,
    val cascadeName: String? = null,
    val pyramidRange: Int = 0,
    val pyramidFactor: Double = 0.0,
    val isGray: Boolean = false,
    val roiFactor: Double = 0.0,
    val minFactorImgTemplate: Double = 0.0,
    val thresholdArea: Double = 0.0,
    val prevMargin: Double = 0.0,
    val rectangles: Int = 0,
    val scale: Double = 0.0,
    val minDivisorHeight: Double = 0.0,
    val minDivisorWidth: Double = 0.0,
    val horizontalScale: Double = 0.0,
    val verticalScale: Double = 0.0,
    val neighbours: Int = 0,
    val minScore: Double = 0.0,
    val xTransformFactorXml: Double = 0.0,
    val yTransformFactorXml: Double = 0.0,
    val widthTransformFactorXml: Double = 0.0,
    val heightTransformFactorXml: Double = 0.0,
    val xTransformFactorTemplate: Double = 0.0,
    val yTransformFactorTemplate: Double = 0.0,
    val widthTransformFactorTemplate: Double = 0.0,
    val heightTransformFactorTemplate: Double = 0.0
)
