/*
 * Builds and positions the close button of the capture screen and turns a click into a finish
 * broadcast. createButton must run first, since updatePosition does nothing while closeButton is
 * null, and a click requires closeButtonInterface to be a DocumentCaptureFragment.
 */
package com.talbetro.vddocumentcapture

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton

import androidx.fragment.app.FragmentActivity

import com.zenratro.display.DisplayUtils
import com.zenratro.logger.Logger
import com.zenratro.logger.VDLogger

internal class CloseButton(private val closeButtonInterface: CloseButtonInterface) {

    companion object {
        private const val CLOSE_BUTTON_DEFAULT_SIZE_DP = 40.0f
        private const val CLOSE_BUTTON_DEFAULT_MARGIN_PERCENTAGE = 0.2f
    }

    var closeButton: ImageButton? = null

    /**
     * density is used as the button's side in pixels, and the margin is 20% of it: 120 gives a
     * 120x120 button placed at 24,24.
     */
    fun createButton(activity: FragmentActivity?, density: Int, drawable: Bitmap?) {
        val closeButton = ImageButton(activity)
        val layoutParams = FrameLayout.LayoutParams(density, density)
        closeButton.layoutParams = layoutParams
        val margin = density * CLOSE_BUTTON_DEFAULT_MARGIN_PERCENTAGE
        closeButton.x = margin
        closeButton.y = margin
        closeButton.setBackgroundColor(Color.TRANSPARENT)
        closeButton.setImageBitmap(drawable)
        closeButton.setOnClickListener(this::onCloseClicked)
        this.closeButton = closeButton
    }

    /**
     * Shifts the button by half of the amount correctedSize exceeds screenSize: with 40 dp at 120
     * px, a corrected size of 1200x2000 and a screen of 1080x1920 give x = 24 + 60 = 84 and y = 24
     * + 40 = 64.
     */
    fun updatePosition(context: Context?, correctedSize: Point, screenSize: Point) {
        if (closeButton != null) {
            val density = DisplayUtils.getSizeInPixels(context, CLOSE_BUTTON_DEFAULT_SIZE_DP)
            val margin = CLOSE_BUTTON_DEFAULT_MARGIN_PERCENTAGE * density
            val hDiff = (correctedSize.x - screenSize.x) / 2f
            val vDiff = (correctedSize.y - screenSize.y) / 2f
            closeButton!!.x = margin + hDiff
            closeButton!!.y = margin + vDiff
        }
    }

    /**
     * Clears isRunning before broadcasting, then sends the finish intent with its boolean extra
     * set to false.
     */
    private fun onCloseClicked(view: View?) {
        (closeButtonInterface as DocumentCaptureFragment).apply {
            isRunning.set(false)
            VDLogger.log(Logger.Tag.CLOSE, "CLOSE_BUTTON with state: %s", captureState.name)
            broadcastIntent(Intent("com.zenratro.documentCapture.documentFragment.finishFragment").apply {
                putExtra("com.zenratro.documentCapture.documentFragment.finishFragment", false)
            })
        }
    }
}
