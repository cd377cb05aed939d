package com.talbetro.vdphotoselfiecapture;

import android.view.View;

/**
 * Repaints the guide overlay from the activity's tilt and smile state. Apart from the background
 * reset, it does nothing unless the tilt check is enabled.
 */
public final class GuideOverlayUpdater implements Runnable {

    public final SelfieCaptureFragment activity;

    public GuideOverlayUpdater(SelfieCaptureFragment activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The layer is reset to its normal colour first, so the warning colour set below lasts
        // only while the tilt stays out of range.
        activity.translucentLayer.setBackgroundColor(activity.layerColor);
        if (activity.tiltCheckEnabled) {
            // The tilt is accepted when it is ignored or lies in [80, 111], bounds included. For
            // example, 95 passes, while 79.9 or 111.5 shows the warning.
            final boolean tiltAccepted = activity.tiltIgnored || !(activity.tiltAngle < 80f || activity.tiltAngle > 111f);
            if (tiltAccepted) {
                SelfieCaptureState state = activity.getCaptureState();
                activity.tiltWarningView.setVisibility(View.INVISIBLE);
                if (state == SelfieCaptureState.SELFIE_SEARCHING_SMILE) {
                    SmileRequest request = activity.getSmileRequest();
                    if (request == SmileRequest.SELFIE_SMILING_REQUEST) {
                        // This is only queued in pendingMessage. HintUpdateRunnable posts it
                        // later.
                        activity.pendingMessage = activity.smileRequestText;
                    } else if (request == SmileRequest.SELFIE_SERIOUS_REQUEST) {
                        activity.pendingMessage = activity.seriousRequestText;
                    } else if (request == SmileRequest.SELFIE_SMILE_MORE) {
                        activity.pendingMessage = activity.smileMoreText;
                    } else if (request == SmileRequest.SELFIE_SERIOUS_MORE) {
                        activity.pendingMessage = activity.seriousMoreText;
                    }
                }
            } else {
                activity.translucentLayer.setBackgroundColor(activity.layerTiltWarningColor);
                activity.setProximityLevel(View.INVISIBLE);
                activity.tiltWarningView.setVisibility(View.VISIBLE);

                // If this already runs on the UI thread, runOnUiThread executes the message at
                // once.
                activity.runOnUiThread(new MessageRunnable(activity, activity.tiltWarningText));
                activity.feedbackIcon.setVisibility(View.INVISIBLE);

                activity.clearFeedback();
            }

            // Update the layer reference rect and the visibility of the overlays.
            if (activity.layerReferenceEnabled) {
                // With the oval overlay enabled, the reference rect is the oval only while the
                // tilt is accepted. Otherwise it is cleared and the oval is hidden.
                if (activity.ovalOverlayEnabled) {
                    if (tiltAccepted) {
                        activity.translucentLayer.setReferenceRect(activity.ovalRect);
                        activity.ovalView.setVisibility(View.VISIBLE);
                    } else {
                        activity.translucentLayer.setReferenceRect(null);
                        activity.ovalView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    activity.translucentLayer.setReferenceRect(activity.ovalRect);
                    activity.translucentLayer.setVisibility(View.VISIBLE);
                }
            } else if (activity.ovalOverlayEnabled) {
                if (tiltAccepted) {
                    activity.translucentLayer.setVisibility(View.INVISIBLE);
                } else {
                    activity.translucentLayer.setReferenceRect(null);
                    activity.translucentLayer.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
