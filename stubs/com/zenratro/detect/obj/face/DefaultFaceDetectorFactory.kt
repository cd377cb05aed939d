// Stand-in for the native face analyzers (no face detection is served): the face is found as a
// plain spatial detector finds an object, and followed over frames with head angles (see
// DefaultSpatialObjectDetectorFactory and SequenceAnalyzer). The database is not read.
package com.zenratro.detect.obj.face

import android.content.Context

import com.zenratro.detect.obj.ObjectDetector
import com.zenratro.detect.obj.SequenceAnalyzer
import com.zenratro.detect.spatial.bridge.NativeSpatialObjectDetector
import com.zenratro.resource.database.IBlockingResourcesDatabase

class DefaultFaceDetectorFactory(context: Context?, private val database: IBlockingResourcesDatabase?) {

    fun createImageFaceAnalyzer(context: Context?): ObjectDetector = SequenceAnalyzer(NativeSpatialObjectDetector(), true, face = true)

    fun createVideoFaceAnalyzer(context: Context?): ObjectDetector = SequenceAnalyzer(NativeSpatialObjectDetector(), true, face = true)
}
