package com.zenratro.lib.entities.resources

/**
 * A document of the resources database.
 *
 * @param obverse null when the document has no such face; likewise [reverse].
 * @param aspectRatio width / height of the document.
 * @param mustBePasseAlone the document cannot be searched together with others.
 */
data class Document(
    val id: String,
    val countryIsoCode: String?,
    val obverse: Face?,
    val reverse: Face?,
    val aspectRatio: Double,
    val mustBePasseAlone: Boolean
) {
    companion object {
        @JvmStatic
        fun isPassport(documentId: String?): Boolean = documentId?.contains("Passport") ?: false
    }
}

/**
 * One face of a document and how to detect it.
 */
data class Face(val detectionParameters: DetectionParameters?)

/**
 * Detector settings of a face. Template and cascade are names of database resources; null means
 * none.
 */
data class DetectionParameters(
    val templateName: String?,
    val cascadeName: String?,
    val pyramidRange: Int,
    val pyramidFactor: Double,
    val isGray: Boolean,
    val roiFactor: Double,
    val minFactorImgTemplate: Double,
    val thresholdArea: Double,
    val prevMargin: Double,
    val rectangles: Int,
    val scale: Double,
    val minDivisorHeight: Double,
    val minDivisorWidth: Double,
    val minDivisorHeightVideo: Double,
    val minDivisorWidthVideo: Double,
    val neighbours: Int,
    val minScore: Double,
    val xTransformFactorXml: Double,
    val yTransformFactorXml: Double,
    val widthTransformFactorXml: Double,
    val heightTransformFactorXml: Double,
    val xTransformFactorTemplate: Double,
    val yTransformFactorTemplate: Double,
    val widthTransformFactorTemplate: Double,
    val heightTransformFactorTemplate: Double
)
