/*
 * Builds DetectableObjectConfiguration values for documents from a resources database, using the
 * side and capture type fixed at construction. Each lookup fetches the document by id, selects its
 * obverse or reverse face, and copies that face's detection parameters into a configuration,
 * decoding the template image and cascade text from stored bytes. Ids not found in the database
 * get a configuration that carries only the id.
 */
package com.zenratro.detect

import com.zenratro.lib.entities.resources.Side
import com.zenratro.resource.AndroidResourcesUtil
import com.zenratro.resource.database.IBlockingResourcesDatabase
import com.zenratro.vdlibraryimageprocessing.CaptureType

/**
 * Provides [DetectableObjectConfiguration] for a document.
 *
 * @param type Capture type used for detection.
 * @param side Side of the document to detect.
 * @param resourcesDatabase Database containing the static data needed for detection.
 */
internal class DocumentConfigurationProvider(val type: CaptureType,
                                             val side: Side,
                                             val resourcesDatabase: IBlockingResourcesDatabase
                                             ): ObjectConfigurationProvider {

    override fun get(): DetectableObjectConfiguration {
        throw NotImplementedError()
    }

    /**
     * The side comes from the constructor, since there is no per-call side.
     */
    override fun get(identifier: String): DetectableObjectConfiguration = getConfigurationForId(identifier, side)

    override fun get(identifiers: List<String>): ObjectConfigurationCollection {
        // associateWith keeps the ids in first-seen order. A repeated id is looked up again but
        // stays a single entry in the map.
        return identifiers.associateWith { id ->
            getConfigurationForId(id, side)
        }.run {
            ObjectConfigurationCollection(this)
        }
    }

    private fun getConfigurationForId(documentId: String, side: Side): DetectableObjectConfiguration {
        // If a known document lacks the chosen face, or the face has no detection parameters,
        // requireNotNull throws IllegalArgumentException instead of falling back to the unknown-id
        // configuration.
        return resourcesDatabase.getDocumentById(documentId)?.let { document ->
            val documentFace = requireNotNull(
                when (side) {
                    Side.OBVERSE -> document.obverse
                    Side.REVERSE -> document.reverse
                }
            )

            val detectionParameters = requireNotNull(documentFace.detectionParameters)

            // The template bitmap and cascade text are loaded only when their names are non-null,
            // and the cascade name is also passed through as is. For CaptureType.VIDEO the
            // video-specific minimum divisors are used; for any other type the regular ones are
            // used.
            DetectableObjectConfiguration(
                    document.id,
                    detectionParameters.templateName?.let { templateName ->
                        AndroidResourcesUtil.bytesToBitmap(resourcesDatabase.getTemplateBytes(templateName))
                    },
                    detectionParameters.cascadeName?.let { cascadeName ->
                        AndroidResourcesUtil.bytesToString(resourcesDatabase.getCascadeBytes(cascadeName))
                    },
                    detectionParameters.cascadeName,
                    detectionParameters.pyramidRange,
                    detectionParameters.pyramidFactor,
                    detectionParameters.isGray,
                    detectionParameters.roiFactor,
                    detectionParameters.minFactorImgTemplate,
                    detectionParameters.thresholdArea,
                    detectionParameters.prevMargin,
                    detectionParameters.rectangles,
                    detectionParameters.scale,
                    if (type == CaptureType.VIDEO) detectionParameters.minDivisorHeightVideo else detectionParameters.minDivisorHeight,
                    if (type == CaptureType.VIDEO) detectionParameters.minDivisorWidthVideo else detectionParameters.minDivisorWidth,
                    1.0,
                    1.0,
                    detectionParameters.neighbours,
                    detectionParameters.minScore,
                    detectionParameters.xTransformFactorXml,
                    detectionParameters.yTransformFactorXml,
                    detectionParameters.widthTransformFactorXml,
                    detectionParameters.heightTransformFactorXml,
                    detectionParameters.xTransformFactorTemplate,
                    detectionParameters.yTransformFactorTemplate,
                    detectionParameters.widthTransformFactorTemplate,
                    detectionParameters.heightTransformFactorTemplate
            )
        } ?: getUnknownIdDetectableObjectConfiguration(documentId)
    }

    /**
     * Used when getDocumentById returns null. Only the id is given here, and every other value is
     * whatever this one-argument constructor supplies.
     */
    private fun getUnknownIdDetectableObjectConfiguration(documentId: String) = DetectableObjectConfiguration(documentId)

}
