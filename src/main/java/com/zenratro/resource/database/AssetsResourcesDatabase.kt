/*
 * Loads the document catalogue from one JSON asset into an in-memory map keyed by id, and reads
 * template and cascade files from asset folders when asked. init parses the whole file once: each
 * document's obverse and reverse entries name a set in the shared detectionParameters object,
 * which is parsed into DetectionParameters. Lookups and the country map work only on that map.
 * They find nothing before init has run, or after releaseResources has emptied it. Asset reads run
 * on the IO dispatcher.
 */
package com.zenratro.resource.database

import android.content.res.AssetManager

import com.zenratro.lib.entities.resources.DetectionParameters
import com.zenratro.lib.entities.resources.Document
import com.zenratro.lib.entities.resources.Face

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * The database shipped as the asset [DOCUMENTS] (documents and their detection parameter sets),
 * with templates and cascades as asset files beside it. The country map groups the documents by
 * country in file order; documents without a country are in no group.
 */
internal class AssetsResourcesDatabase(private val assets: AssetManager) : IResourcesDatabase {

    companion object {
        const val DIRECTORY = "resources"
        const val DOCUMENTS = "$DIRECTORY/documents.json"
    }

    /**
     * Replaced whole by init and releaseResources, never changed in place.
     */
    private var documents: Map<String, Document> = emptyMap()

    override suspend fun init() {
        // String(bytes) decodes as UTF-8, and any required key missing below throws JSONException,
        // so a malformed file makes init fail.
        val json = JSONObject(String(read(DOCUMENTS)))
        val parameterSets = json.getJSONObject("detectionParameters")
        val list = json.getJSONArray("documents")
        // associateBy keeps the last document when an id repeats.
        documents = (0 until list.length()).map { i ->
            val document = list.getJSONObject(i)
            // A face entry holds a set name, e.g. "obverse": "P1" reads detectionParameters.P1. A
            // document without the entry gets a null face, while a name missing from
            // detectionParameters throws.
            fun face(name: String) = if (document.has(name))
                Face(parseParameters(parameterSets.getJSONObject(document.getString(name)))) else null
            Document(
                document.getString("id"),
                if (document.has("country")) document.getString("country") else null,
                face("obverse"),
                face("reverse"),
                document.getDouble("aspectRatio"),
                document.optBoolean("mustBePassedAlone")
            )
        }.associateBy { it.id }
    }

    /**
     * Only the two names may be absent and become null; every other key is required and read in
     * constructor order.
     */
    private fun parseParameters(p: JSONObject) = DetectionParameters(
        if (p.has("templateName")) p.getString("templateName") else null,
        if (p.has("cascadeName")) p.getString("cascadeName") else null,
        p.getInt("pyramidRange"), p.getDouble("pyramidFactor"), p.getBoolean("isGray"),
        p.getDouble("roiFactor"), p.getDouble("minFactorImgTemplate"), p.getDouble("thresholdArea"),
        p.getDouble("prevMargin"), p.getInt("rectangles"), p.getDouble("scale"),
        p.getDouble("minDivisorHeight"), p.getDouble("minDivisorWidth"),
        p.getDouble("minDivisorHeightVideo"), p.getDouble("minDivisorWidthVideo"),
        p.getInt("neighbours"), p.getDouble("minScore"),
        p.getDouble("xTransformFactorXml"), p.getDouble("yTransformFactorXml"),
        p.getDouble("widthTransformFactorXml"), p.getDouble("heightTransformFactorXml"),
        p.getDouble("xTransformFactorTemplate"), p.getDouble("yTransformFactorTemplate"),
        p.getDouble("widthTransformFactorTemplate"), p.getDouble("heightTransformFactorTemplate")
    )

    /**
     * AssetManager.open throws IOException for a missing file, and that exception reaches the
     * caller of the getter.
     */
    private suspend fun read(path: String) = withContext(Dispatchers.IO) {
        assets.open(path).use { it.readBytes() }
    }

    override suspend fun getDocumentById(documentId: String?) = documents[documentId]

    override suspend fun getDocumentIdsByCountryMap(): Map<String, List<String>> =
        documents.values.filter { it.countryIsoCode != null }
            .groupBy({ it.countryIsoCode!! }, { it.id })

    override suspend fun getTemplateBytes(templateName: String) = read("$DIRECTORY/templates/$templateName")

    override suspend fun getCascadeBytes(cascadeName: String) = read("$DIRECTORY/cascades/$cascadeName")

    override suspend fun releaseResources() {
        documents = emptyMap()
    }
}
