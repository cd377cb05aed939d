// Stand-in for the native document detectors (no such library is served): the detectors find the
// document as a plain spatial detector does and the analyzers follow it over frames (see
// DefaultSpatialObjectDetectorFactory and SequenceAnalyzer). Only the smart analyzer is
// intelligent. The document data passed in is not needed for that and is not read.
package com.zenratro.detect.obj.document

import android.content.Context

import com.zenratro.detect.obj.ObjectDetector
import com.zenratro.detect.obj.SequenceAnalyzer
import com.zenratro.detect.spatial.bridge.NativeSpatialObjectDetector
import com.zenratro.lib.entities.resources.Side
import com.zenratro.resource.database.IBlockingResourcesDatabase
import com.zenratro.vdlibraryimageprocessing.CaptureType

class DefaultDocumentDetectorFactory(
    private val type: CaptureType,
    private val side: Side,
    private val database: IBlockingResourcesDatabase,
    private val modelProvider: Any?,
    private val documentIds: List<String>
) {
    fun createAnyDocumentDetector(context: Context): ObjectDetector = NativeSpatialObjectDetector()

    fun createImageDocumentDetector(context: Context): ObjectDetector = NativeSpatialObjectDetector()

    fun createAnyDocumentAnalyzer(context: Context): ObjectDetector = SequenceAnalyzer(NativeSpatialObjectDetector(), false)

    fun createImageDocumentAnalyzer(context: Context): ObjectDetector = SequenceAnalyzer(NativeSpatialObjectDetector(), false)

    fun createSmartDocumentAnalyzer(context: Context): ObjectDetector = SequenceAnalyzer(NativeSpatialObjectDetector(), true)
}
