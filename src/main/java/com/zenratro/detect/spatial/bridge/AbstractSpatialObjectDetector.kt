/*
 * Connects a spatial object detector to a native implementation through three abstract bridge
 * hooks, holding the native handle in reference between initialize and finish. initialize sends
 * JNI class names and a flattened list of member names so the native side can resolve the types
 * and members it works with. request checks the frame, has the native side fill a fresh
 * IntermediateDetectionResult, and then prepareResult picks one candidate, clears it if it breaks
 * the request's min or max boundary, and builds the geometric analysis and final result. Calls
 * must run in the order initialize, any number of requests, then finish.
 */
package com.zenratro.detect.spatial.bridge

import com.zenratro.detect.DetectionRequestException
import com.zenratro.detect.FinishDetectorException
import com.zenratro.detect.ImageAnalysis
import com.zenratro.detect.InitializeDetectorException
import com.zenratro.detect.Request
import com.zenratro.detect.spatial.GeometricAnalysisBuilder
import com.zenratro.detect.spatial.SpatialDetectionResult
import com.zenratro.detect.spatial.SpatialObjectDetector
import com.zenratro.graphics.Dimension
import com.zenratro.graphics.Frame
import com.zenratro.graphics.ImageEncoding
import com.zenratro.math.geometry.Rectangle
import com.zenratro.math.geometry.Vector2

import java.nio.ByteBuffer

import kotlin.reflect.KClass
import kotlin.reflect.jvm.jvmName

abstract class AbstractSpatialObjectDetector(
    private val bestResultComparator : Comparator<Rectangle> = BestResultComparator(),
    private val geometricAnalysisBuilder : GeometricAnalysisBuilder
) : SpatialObjectDetector {

    /**
     * The native handle, where 0 means not initialized; finish stores whatever bridgeFinish
     * returns, so another initialize is only allowed if that value is 0.
     */
    protected var reference : Long = 0L

    protected abstract fun bridgeInitialize(classTypes : Array<String>, memberNames : Array<String>) : Long
    protected abstract fun bridgeFinish(reference: Long, classTypes: Array<String>, memberNames: Array<String>) : Long
    protected abstract fun bridgeRequest(classTypes: Array<String>, memberNames: Array<String>, reference: Long, request: Request, intermediateDetectionResult: IntermediateDetectionResult) : Unit

    override fun initialize(): Boolean {
        if(reference != 0L) {
            throw IllegalStateException("This objectDetector has already been initialized.")
        }
        val classTypes = createClassTypeList()
        val memberNames = createMemberNameList()
        try {
            // The handle is stored only when bridgeInitialize returns normally; if it throws, the
            // exception is wrapped and reference keeps its earlier value of 0.
            reference = bridgeInitialize(
                classTypes = classTypes,
                memberNames = memberNames
            )
        } catch (exception : Exception) {
            throw InitializeDetectorException(exception = exception)
        }
        return true
    }

    override fun finish(): Boolean {
        if(reference == 0L) {
            throw IllegalStateException("This objectDetector was not initialized.")
        }
        try {
            // Unlike initialize, finish sends empty name arrays and relies on the handle alone.
            reference = bridgeFinish(
                reference = reference,
                classTypes = emptyArray(),
                memberNames = emptyArray()
            )
        } catch (exception : Exception) {
            throw FinishDetectorException(exception = exception)
        }
        return true
    }

    override fun request(request: Request): SpatialDetectionResult {
        if (reference == 0L) {
            throw IllegalStateException("This objectDetector was not initialized.")
        }
        // Only direct, non-empty buffers pass, and these two checks throw IllegalArgumentException
        // unwrapped, before any native call.
        if (!request.frame.data.isDirect) {
            throw java.lang.IllegalArgumentException("The frame data must be a direct buffer.")
        }
        if (request.frame.data.capacity() <= 0) {
            throw java.lang.IllegalArgumentException("The frame data was empty.")
        }

        // Any exception from the bridge call or from prepareResult is rethrown as
        // DetectionRequestException.
        return try {
            // Each request gets its own result object, which the bridge fills through the names
            // from createIntermediateDetectionResultMemberNameList.
            val intermediateDetectionResult = IntermediateDetectionResult()
            bridgeRequest(
                classTypes = emptyArray(),
                memberNames = emptyArray(),
                reference = reference,
                request = request,
                intermediateDetectionResult = intermediateDetectionResult
            )
            prepareResult(request = request, intermediateResult = intermediateDetectionResult)
        } catch (exception: Exception) {
            throw DetectionRequestException(exception = exception)
        }
    }

    protected fun isWithinBoundary(rectangle : Rectangle, boundary : Rectangle) : Boolean {
        // An empty boundary sets no limit, so every rectangle passes.
        if(boundary.isEmpty()) return true
        return rectangle.within(boundary)
    }

    protected fun isLargerThanBoundary(rectangle : Rectangle, boundary: Rectangle) : Boolean {
        // An empty minimum boundary sets no limit; otherwise the rectangle must envelop the
        // boundary.
        if(boundary.isEmpty()) return true
        return rectangle.envelops(boundary)
    }

    /**
     * Resolves each type to its slash-separated JVM name, for example java/lang/String, and
     * returns them in this fixed order.
     */
    protected fun createClassTypeList() : Array<String> {
        val stringType = toJniClassName(String::class)
        val frameType = toJniClassName(Frame::class)
        val requestType = toJniClassName(Request::class)
        val imageAnalysisType = toJniClassName(ImageAnalysis::class)
        val detectionResultType = toJniClassName(IntermediateDetectionResult::class)
        val rectangleType = toJniClassName(Rectangle::class)
        val dimensionType = toJniClassName(Dimension::class)
        val byteBufferType = toJniClassName(ByteBuffer::class)
        val imageEncodingType = toJniClassName(ImageEncoding::class)
        val vector2Type = toJniClassName(Vector2::class)
        return arrayOf(
            stringType,
            vector2Type,
            rectangleType,
            dimensionType,
            byteBufferType,
            frameType,
            imageEncodingType,
            imageAnalysisType,
            requestType,
            detectionResultType
        )
    }

    /**
     * Names are appended depth-first, and the indentation marks nesting: width and height sit
     * under dimensions.
     */
    protected fun createFrameMemberNameList(memberNameList: MutableList<String>) {
        memberNameList.add("encoding")
        memberNameList.add("code")
        memberNameList.add("data")
            memberNameList.add("dimensions")
                memberNameList.add("width")
                memberNameList.add("height")
            memberNameList.add("orientation")
    }

    protected fun createImageAnalysisMemberNameList(memberNameList: MutableList<String>) {
        memberNameList.add("underExposureDetectionEnabled")
        memberNameList.add("underExposureThreshold")
        memberNameList.add("overExposureDetectionEnabled")
        memberNameList.add("overExposureThreshold")
        memberNameList.add("outOfFocusDetectionEnabled")
        memberNameList.add("detectLightBlobs")
        memberNameList.add("lightBlobMinArea")
        memberNameList.add("lightBlobMaxArea")
        memberNameList.add("lightBlobIntensity")
        memberNameList.add("detectCameraFlash")
        memberNameList.add("cameraFlashMinArea")
        memberNameList.add("cameraFlashMaxArea")
        memberNameList.add("cameraFlashIntensity")
        memberNameList.add("isImageAnalysisEnabled")
    }

    protected fun createIntermediateDetectionResultMemberNameList(memberNameList: MutableList<String>) {
        memberNameList.add("putUnderExposureValue")
        memberNameList.add("putOverExposureValue")
        memberNameList.add("putOutOfFocusValue")
        memberNameList.add("setCameraFlashes")
        memberNameList.add("setCandidates")
        memberNameList.add("setLightBlobs")
    }

    /**
     * Each Rectangle adds the same six-name block: position with x and y, then dimensions with x
     * and y.
     */
    protected fun createRectangleMemberNameList(memberNameList: MutableList<String>) {
        memberNameList.add("position")
            memberNameList.add("x")
            memberNameList.add("y")
        memberNameList.add("dimensions")
            memberNameList.add("x")
            memberNameList.add("y")
    }

    /**
     * Each object field name is followed by its nested block, so the Request part holds 54 names:
     * 3, then Frame 7, four Rectangle fields at 7 each, imageAnalysis 15, and useCropAlgorithm 1.
     */
    protected fun createRequestMemberNameList(memberNameList: MutableList<String>) {
        memberNameList.add("scale")
        memberNameList.add("mirrored")
        memberNameList.add("frame")
        createFrameMemberNameList(memberNameList = memberNameList)
        memberNameList.add("viewport")
        createRectangleMemberNameList(memberNameList = memberNameList)
        memberNameList.add("referenceObject")
        createRectangleMemberNameList(memberNameList = memberNameList)
        memberNameList.add("maxBoundary")
        createRectangleMemberNameList(memberNameList = memberNameList)
        memberNameList.add("imageAnalysis")
        createImageAnalysisMemberNameList(memberNameList = memberNameList)
        memberNameList.add("actualDetection")
        createRectangleMemberNameList(memberNameList = memberNameList)
        memberNameList.add("useCropAlgorithm")
    }

    /**
     * Request names come first, followed by the six result callbacks, which gives 60 entries in
     * total.
     */
    protected fun createMemberNameList() : Array<String> {
        val memberNameList = mutableListOf<String>()
        createRequestMemberNameList(memberNameList = memberNameList)
        createIntermediateDetectionResultMemberNameList(memberNameList = memberNameList)
        return memberNameList.toTypedArray()
    }

    protected fun prepareResult(request : Request, intermediateResult : IntermediateDetectionResult) : SpatialDetectionResult {
        val candidate = intermediateResult.candidates
        var selectedCandidate : Rectangle = Rectangle.EMPTY
        if(candidate.isNotEmpty()) {
            val maxBoundary = request.maxBoundary
            val minBoundary = request.minBoundary
            // The candidates are sorted ascending by bestResultComparator and the first one is
            // taken, so with the default comparator this is the smallest-area rectangle.
            selectedCandidate = candidate.sortedWith(bestResultComparator).first()

            // For example, with a non-empty minBoundary and maxBoundary the selected rectangle
            // must both envelop minBoundary and lie within maxBoundary; otherwise it becomes
            // Rectangle.EMPTY, while the full candidates list is still returned unchanged.
            if(!isLargerThanBoundary(rectangle = selectedCandidate, boundary = minBoundary)
                || !isWithinBoundary(rectangle = selectedCandidate, boundary = maxBoundary)
            ) {
                selectedCandidate = Rectangle.EMPTY
            }
        }
        // The analysis is built even when no candidate was kept, with Rectangle.EMPTY as its
        // result.
        val geometricAnalysis = geometricAnalysisBuilder
            .referenceObject(request.referenceObject)
            .result(selectedCandidate)
            .viewport(request.viewport)
            .build()

        return SpatialDetectionResult.Builder()
            .geometricAnalysis(geometricAnalysis)
            .intermediateDetectionResult(intermediateDetectionResult = intermediateResult)
            .request(request = request)
            .candidate(candidate = selectedCandidate)
            .candidates(candidates = candidate)
            .build()
    }

    // Converts a JVM class name to the slash-separated form used by JNI.
    protected fun toJniClassName(kClass: KClass<*>) : String {
        return kClass.jvmName.replace(".", "/")
    }

    /**
     * Orders rectangles by ascending area and treats null as area 0.0; for areas 4.0 and 9.0,
     * compare returns a negative number, so the 4.0 rectangle sorts first.
     */
    class BestResultComparator : java.util.Comparator<Rectangle> {
        override fun compare(first: Rectangle?, second: Rectangle?): Int {
            return (first?.area() ?: 0.0).compareTo(other = second?.area() ?: 0.0)
        }
    }
}
