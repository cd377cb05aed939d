/*
 * Decides tilt acceptance from the fragment's tiltAngle and tiltIgnored flag. It then either
 * stages a smile instruction in pendingMessage or switches the screen into its tilt-warning look.
 * Finally it sets the translucent layer's reference rect and the visibility of the layer and oval
 * from the two overlay flags. It writes into the fragment's shared fields and views and posts text
 * through MessageRunnable.
 */
package com.talbetro.vdphotoselfiecapture;

import android.view.View;

/**
 * Repaints the guide overlay from the fragment's tilt and smile state. Apart from the background
 * reset, it does nothing unless the tilt check is enabled.
 */
public final class GuideOverlayUpdater implements Runnable {

    public final SelfieCaptureFragment fragment;

    public GuideOverlayUpdater(SelfieCaptureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Reset first so an accepted tilt drops any earlier warning colour; the rejected branch
        // overwrites it.
        fragment.translucentLayer.setBackgroundColor(fragment.layerColor);
        if (fragment.tiltCheckEnabled) {
            // Accepted means 80 to 111 inclusive: 95 and 111 pass, while 79.9 and 111.5 fail,
            // unless tiltIgnored accepts any angle.
            final boolean tiltAccepted = fragment.tiltIgnored || !(fragment.tiltAngle < 80f || fragment.tiltAngle > 111f);
            if (tiltAccepted) {
                SelfieCaptureState state = fragment.getCaptureState();
                fragment.tiltWarningView.setVisibility(View.INVISIBLE);
                // Only the smile search stages a request text; any other request value leaves
                // pendingMessage as it was.
                if (state == SelfieCaptureState.SELFIE_SEARCHING_SMILE) {
                    SmileRequest request = fragment.getSmileRequest();
                    if (request == SmileRequest.SELFIE_SMILING_REQUEST) {
                        fragment.pendingMessage = fragment.smileRequestText;
                    } else if (request == SmileRequest.SELFIE_SERIOUS_REQUEST) {
                        fragment.pendingMessage = fragment.seriousRequestText;
                    } else if (request == SmileRequest.SELFIE_SMILE_MORE) {
                        fragment.pendingMessage = fragment.smileMoreText;
                    } else if (request == SmileRequest.SELFIE_SERIOUS_MORE) {
                        fragment.pendingMessage = fragment.seriousMoreText;
                    }
                }
            } else {
                fragment.translucentLayer.setBackgroundColor(fragment.layerTiltWarningColor);
                fragment.setProximityLevel(View.INVISIBLE);
                fragment.tiltWarningView.setVisibility(View.VISIBLE);

                fragment.runOnUiThread(new MessageRunnable(fragment, fragment.tiltWarningText));
                fragment.feedbackIcon.setVisibility(View.INVISIBLE);

                fragment.clearFeedback();
            }

            // Update the layer reference rect and the visibility of the overlays.
            if (fragment.layerReferenceEnabled) {
                // With the oval overlay enabled, the reference rect is the oval only while the
                // tilt is accepted. Otherwise it is cleared and the oval is hidden.
                if (fragment.ovalOverlayEnabled) {
                    if (tiltAccepted) {
                        fragment.translucentLayer.setReferenceRect(fragment.ovalRect);
                        fragment.ovalView.setVisibility(View.VISIBLE);
                    } else {
                        fragment.translucentLayer.setReferenceRect(null);
                        fragment.ovalView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Without the oval overlay, the reference rect stays the oval and the layer
                    // stays visible whatever the tilt.
                    fragment.translucentLayer.setReferenceRect(fragment.ovalRect);
                    fragment.translucentLayer.setVisibility(View.VISIBLE);
                }
            } else if (fragment.ovalOverlayEnabled) {
                if (tiltAccepted) {
                    fragment.translucentLayer.setVisibility(View.INVISIBLE);
                } else {
                    fragment.translucentLayer.setReferenceRect(null);
                    fragment.translucentLayer.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
