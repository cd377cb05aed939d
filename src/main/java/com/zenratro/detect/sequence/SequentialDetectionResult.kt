package com.zenratro.detect.sequence

import com.zenratro.detect.spatial.SpatialDetectionResult
import com.zenratro.vdlibraryimageprocessing.VDConstantDefinition.AnalysisType
import com.zenratro.vdlibraryimageprocessing.VDConstantDefinition.TemplateProximity

/**
 * The result of an analyzer for one frame of a sequence: the frame's own detection and what the
 * sequence so far tells. progress runs from 0 to 100 as frames agree; objectDetected is set once
 * it reaches 100. For faces, the head angles are in degrees (X up and down, Y left and right), and
 * smilingProbability runs from 0 to 1 (null when no face was classified).
 */
class SequentialDetectionResult(
    val spatialDetectionResult: SpatialDetectionResult,
    val fps: Double,
    val warmupComplete: Boolean,
    val progress: Float,
    val proximity: TemplateProximity,
    val objectDetected: Boolean,
    val analysisType: AnalysisType,
    val objectData: String = "",
    val headEulerAngleX: Float = 0f,
    val headEulerAngleY: Float = 0f,
    val smilingProbability: Float? = null
)
