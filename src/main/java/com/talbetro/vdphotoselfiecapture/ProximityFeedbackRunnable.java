/*
 * Turns one template-proximity reading into capture-screen feedback: oval colour, proximity level,
 * messages and the fragment's currentProximity, which later readings compare against. The whole
 * update is skipped during the smile search and pre-search states, yet the last stored proximity
 * is still logged. Each run that is not skipped first posts the searching-face text, so the
 * too-far or not-centred texts posted by their branches follow it.
 */
package com.talbetro.vdphotoselfiecapture;

import android.graphics.Color;
import android.view.View;

import com.zenratro.logger.Logger;
import com.zenratro.logger.VDLogger;
import com.zenratro.vdlibraryimageprocessing.VDConstantDefinition;

public final class ProximityFeedbackRunnable implements Runnable {

    public final SelfieCaptureFragment fragment;
    public final VDConstantDefinition.TemplateProximity proximity;

    public ProximityFeedbackRunnable(SelfieCaptureFragment fragment, VDConstantDefinition.TemplateProximity proximity) {
        this.fragment = fragment;
        this.proximity = proximity;
    }

    @Override
    public void run() {
        SelfieCaptureState currentState = this.fragment.getCaptureState();
        if (currentState != SelfieCaptureState.SELFIE_SEARCHING_SMILE && currentState != SelfieCaptureState.SELFIE_PRE_SEARCHING_SMILE) {
            // Read from the countdown text, not the oval. A value of 0 (fully transparent) stops
            // the white redraw below.
            int currentColorOval = this.fragment.countdownText.getCurrentTextColor();

            fragment.runOnUiThread(new MessageRunnable(this.fragment, this.fragment.searchingFaceText));

            if (proximity == VDConstantDefinition.TemplateProximity.ERROR) {
                fragment.ovalView.drawOval(Color.BLACK, fragment.ovalRect, fragment.ovalParams);
                fragment.currentProximity = proximity;
            } else {
                // A loss right after VERY_CLOSE does not match here and falls to the final else.
                // The oval then turns transparent and the no-face text is staged, instead of a
                // white oval being drawn.
                if ((proximity == VDConstantDefinition.TemplateProximity.NOT_FOUND) &&
                        (fragment.currentProximity != VDConstantDefinition.TemplateProximity.VERY_CLOSE)) {
                    // The face was lost: hide the feedback and reset the oval.
                    fragment.feedbackIcon.setVisibility(View.INVISIBLE);
                    fragment.setProximityLevel(View.INVISIBLE);
                    // The oval is left alone once the picture has been taken.
                    if (currentState != SelfieCaptureState.SELFIE_PICTURE_TAKEN && currentColorOval != 0) {
                        fragment.ovalView.drawOval(Color.WHITE, fragment.ovalRect, fragment.ovalParams);
                    }
                    fragment.currentProximity = proximity;
                } else if (proximity == VDConstantDefinition.TemplateProximity.EXTREMELY_FAR) {
                    fragment.ovalView.drawOval(fragment.ovalWarningColor, fragment.ovalRect, fragment.ovalParams);
                    fragment.currentProximity = proximity;
                    fragment.clearFeedback();
                    fragment.tiltWarningView.setVisibility(View.INVISIBLE);
                    fragment.runOnUiThread(new MessageRunnable(fragment, this.fragment.tooFarText));
                } else if (proximity == VDConstantDefinition.TemplateProximity.FAR) {
                    // FAR, MIDDLE_DISTANCE and VERY_CLOSE set levels 1, 2 and 3. CLOSE instead
                    // draws the ready-colour oval and keeps the current level.
                    fragment.setProximityLevel(1);
                    fragment.currentProximity = proximity;
                } else if (proximity == VDConstantDefinition.TemplateProximity.MIDDLE_DISTANCE) {
                    fragment.setProximityLevel(2);
                    fragment.currentProximity = proximity;
                } else if (proximity == VDConstantDefinition.TemplateProximity.CLOSE) {
                    fragment.ovalView.drawOval(fragment.ovalReadyColor, fragment.ovalRect, fragment.ovalParams);
                    fragment.currentProximity = proximity;
                } else if (proximity == VDConstantDefinition.TemplateProximity.VERY_CLOSE) {
                    fragment.setProximityLevel(3);
                    fragment.currentProximity = proximity;
                } else if (proximity == VDConstantDefinition.TemplateProximity.EXTREMELY_CLOSE) {
                    // EXTREMELY_CLOSE draws the same black oval as ERROR.
                    fragment.ovalView.drawOval(Color.BLACK, fragment.ovalRect, fragment.ovalParams);
                    fragment.currentProximity = proximity;
                    fragment.setProximityLevel(View.INVISIBLE);
                } else if (proximity == VDConstantDefinition.TemplateProximity.NOT_CENTERED) {
                    fragment.ovalView.drawOval(fragment.ovalWarningColor, fragment.ovalRect, fragment.ovalParams);
                    fragment.currentProximity = proximity;
                    fragment.clearFeedback();
                    fragment.tiltWarningView.setVisibility(View.INVISIBLE);
                    fragment.runOnUiThread(new MessageRunnable(this.fragment, this.fragment.notCenteredText));
                } else {
                    // Also reached by NOT_FOUND after VERY_CLOSE and by any value not listed
                    // above. The no-face text is only staged in pendingMessage, not posted, and
                    // the stored proximity becomes NOT_FOUND whatever came in.
                    fragment.pendingMessage = fragment.getText(R.string.vd_photo_no_face).toString();
                    fragment.ovalView.drawOval(Color.TRANSPARENT, fragment.ovalRect, fragment.ovalParams);
                    fragment.currentProximity = VDConstantDefinition.TemplateProximity.NOT_FOUND;
                    fragment.setProximityLevel(View.INVISIBLE);
                }
            }
        }

        // Logs the stored value, which after the final else is NOT_FOUND rather than the reading
        // received.
        VDLogger.log(Logger.Tag.TEMPLATE_DISTANCE, this.fragment.currentProximity.name());
    }
}
