/*
 * Picks the capture resolution with the largest mp that does not exceed a cap. It prefers sizes
 * that match the preview's aspect ratio and are at least 1200 pixels wide. filterByAspectRatio
 * sorts and filters the candidates in three fallback tiers, and select scans them, keeping the
 * largest one that qualifies.
 */
package com.talbetro.vddocumentcapture

import com.zenratro.camera.resolution.CaptureResolutionSelectionStrategy
import com.zenratro.camera.resolution.Resolution
import com.zenratro.logger.Logger
import com.zenratro.logger.VDLogger

import java.util.Collections
import java.util.Locale

/**
 * Determines the closer [Resolution] to [maxMegapixels].
 *
 * @param megapixels the [Resolution] maximum megapixel number.
 */
internal class MaxMegapixelResolutionStrategy(megapixels: Float) :
    CaptureResolutionSelectionStrategy {

    companion object {
        private const val MAX_ASPECT_RATIO_DELTA = 0.005f
        private const val MIN_RESOLUTION_WIDTH = 1200
    }

    /**
     * Compared against each candidate's mp; 8f becomes 8 * 1024 * 1024 = 8388608.
     */
    private val maxMegapixels = (megapixels * 1024.0f * 1024.0f).toInt()

    override fun select(list: List<Resolution>, resolution: Resolution): Resolution {
        val sortedResolutions = filterByAspectRatio(list, resolution.aspectRatio)
        // If no candidate is within the cap, the Resolution.create() result is returned; among
        // equal mp values the first one seen wins, because the comparison is strict.
        var bestResolution = Resolution.create()
        for (candidate in sortedResolutions) {
            val resolutionMp = candidate.mp
            if (resolutionMp <= maxMegapixels && bestResolution.mp < resolutionMp) {
                bestResolution = candidate
            }
        }
        return bestResolution
    }

    /**
     * Filters and sorts by descending megapixels the [Resolution]s that have an aspect ratio
     * similar to [targetAspectRatio].
     *
     * @param resolutions the list of [Resolution]s to filter and sort.
     * @param targetAspectRatio the target aspect ratio to filter by.
     */
    private fun filterByAspectRatio(
        resolutions: List<Resolution>,
        targetAspectRatio: Float
    ): ArrayList<Resolution> {
        val sorted = ArrayList<Resolution>()

        // Sorts the caller's list in place, descending by mp, so every tier below keeps that
        // order.
        Collections.sort(resolutions, ResolutionMegapixelComparator)

        var availableSizesLog = ""
        for (resolution in resolutions) {
            val aspectRatioMatches =
                Math.abs(targetAspectRatio - resolution.aspectRatio) < MAX_ASPECT_RATIO_DELTA
            // Every size is logged, matched or not, in the form 1920x1080;1280x720;.
            availableSizesLog += String.format(
                Locale.ROOT,
                "%dx%d;",
                resolution.width,
                resolution.height
            )

            if (aspectRatioMatches && resolution.width >= MIN_RESOLUTION_WIDTH) {
                sorted.add(resolution)
            }
        }

        VDLogger.log(Logger.Tag.CAPTURE_AVAILABLE_SIZES, availableSizesLog)

        // Fallbacks: first the aspect-ratio rule is dropped and only widths of at least 1200 are
        // kept; if none are left, every resolution is returned.
        if (sorted.isEmpty()) {
            val altRes = ArrayList<Resolution>()
            for (resolution in resolutions) {
                if (resolution.width >= MIN_RESOLUTION_WIDTH) {
                    altRes.add(resolution)
                }
            }
            sorted.addAll(altRes)
        }

        if (sorted.isEmpty()) {
            sorted.addAll(resolutions)
        }

        return sorted
    }
}
