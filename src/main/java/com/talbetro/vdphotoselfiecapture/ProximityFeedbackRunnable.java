package com.talbetro.vdphotoselfiecapture;

import android.graphics.Color;
import android.view.View;

import com.zenratro.logger.Logger;
import com.zenratro.logger.VDLogger;
import com.zenratro.vdlibraryimageprocessing.VDConstantDefinition;

/**
 * Maps one proximity reading to the oval colour, the proximity level and the hint. The whole
 * update is skipped during the smile phases, but the log line at the end still runs.
 */
public final class ProximityFeedbackRunnable implements Runnable {

    public final SelfieCaptureFragment activity;
    public final VDConstantDefinition.TemplateProximity proximity;

    public ProximityFeedbackRunnable(SelfieCaptureFragment activity, VDConstantDefinition.TemplateProximity proximity) {
        this.activity = activity;
        this.proximity = proximity;
    }

    @Override
    public void run() {
        SelfieCaptureState currentState = this.activity.getCaptureState();
        // During the smile phases currentProximity keeps its previous value, and that value is
        // what gets logged.
        if (currentState != SelfieCaptureState.SELFIE_SEARCHING_SMILE && currentState != SelfieCaptureState.SELFIE_PRE_SEARCHING_SMILE) {
            // This is read before any redraw. A value of 0 (fully transparent) stops the lost-face
            // branch from repainting the oval white.
            int currentColorOval = this.activity.countdownText.getCurrentTextColor();

            // This is posted for every reading. The branches below may post a second message that
            // follows it.
            activity.runOnUiThread(new MessageRunnable(this.activity, this.activity.searchingFaceText));

            if (proximity == VDConstantDefinition.TemplateProximity.ERROR) {
                activity.ovalView.drawOval(Color.BLACK, activity.ovalRect, activity.ovalParams);
                activity.currentProximity = proximity;
            } else {
                // NOT_FOUND directly after VERY_CLOSE does not count as a lost face. It falls
                // through to the final else branch.
                if ((proximity == VDConstantDefinition.TemplateProximity.NOT_FOUND) &&
                        (activity.currentProximity != VDConstantDefinition.TemplateProximity.VERY_CLOSE)) {
                    // The face was lost: hide the feedback and reset the oval.
                    activity.feedbackIcon.setVisibility(View.INVISIBLE);
                    activity.setProximityLevel(View.INVISIBLE);
                    if (currentState != SelfieCaptureState.SELFIE_PICTURE_TAKEN && currentColorOval != 0) {
                        activity.ovalView.drawOval(Color.WHITE, activity.ovalRect, activity.ovalParams);
                    }
                    activity.currentProximity = proximity;
                } else if (proximity == VDConstantDefinition.TemplateProximity.EXTREMELY_FAR) {
                    activity.ovalView.drawOval(activity.ovalWarningColor, activity.ovalRect, activity.ovalParams);
                    activity.currentProximity = proximity;
                    activity.clearFeedback();
                    activity.tiltWarningView.setVisibility(View.INVISIBLE);
                    activity.runOnUiThread(new MessageRunnable(activity, this.activity.tooFarText));
                } else if (proximity == VDConstantDefinition.TemplateProximity.FAR) {
                    // Levels 1, 2 and 3 mark FAR, MIDDLE_DISTANCE and VERY_CLOSE. CLOSE leaves the
                    // level unchanged and only recolours the oval.
                    activity.setProximityLevel(1);
                    activity.currentProximity = proximity;
                } else if (proximity == VDConstantDefinition.TemplateProximity.MIDDLE_DISTANCE) {
                    activity.setProximityLevel(2);
                    activity.currentProximity = proximity;
                } else if (proximity == VDConstantDefinition.TemplateProximity.CLOSE) {
                    activity.ovalView.drawOval(activity.ovalReadyColor, activity.ovalRect, activity.ovalParams);
                    activity.currentProximity = proximity;
                } else if (proximity == VDConstantDefinition.TemplateProximity.VERY_CLOSE) {
                    activity.setProximityLevel(3);
                    activity.currentProximity = proximity;
                } else if (proximity == VDConstantDefinition.TemplateProximity.EXTREMELY_CLOSE) {
                    activity.ovalView.drawOval(Color.BLACK, activity.ovalRect, activity.ovalParams);
                    activity.currentProximity = proximity;
                    activity.setProximityLevel(View.INVISIBLE);
                } else if (proximity == VDConstantDefinition.TemplateProximity.NOT_CENTERED) {
                    activity.ovalView.drawOval(activity.ovalWarningColor, activity.ovalRect, activity.ovalParams);
                    activity.currentProximity = proximity;
                    activity.clearFeedback();
                    activity.tiltWarningView.setVisibility(View.INVISIBLE);
                    activity.runOnUiThread(new MessageRunnable(this.activity, this.activity.notCenteredText));
                } else {
                    // This is also reached by NOT_FOUND after VERY_CLOSE. Here the message is only
                    // queued, not posted.
                    activity.pendingMessage = activity.getText(R.string.vd_photo_no_face).toString();
                    activity.ovalView.drawOval(Color.TRANSPARENT, activity.ovalRect, activity.ovalParams);
                    activity.currentProximity = VDConstantDefinition.TemplateProximity.NOT_FOUND;
                    activity.setProximityLevel(View.INVISIBLE);
                }
            }
        }

        // This runs even when the update above was skipped.
        VDLogger.log(Logger.Tag.TEMPLATE_DISTANCE, this.activity.currentProximity.name());
    }
}
