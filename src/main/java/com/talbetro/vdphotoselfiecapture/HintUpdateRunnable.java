/*
 * Refreshes the on-screen hint from the fragment's pendingMessage unless a smile or serious
 * instruction is currently displayed. A tilt-warning text is turned into the tilt warning view
 * rather than posted, and any other pending text goes out through MessageRunnable.
 */
package com.talbetro.vdphotoselfiecapture;

import android.view.View;

public final class HintUpdateRunnable implements Runnable {

    public final SelfieCaptureFragment fragment;

    public HintUpdateRunnable(SelfieCaptureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        String text = fragment.messageText.getText().toString();
        // If the shown text exactly matches any of the four smile/serious texts, everything is
        // left untouched, so those instructions are never replaced here.
        if (!text.equals(fragment.smileRequestText)
                && !text.equals(fragment.seriousRequestText)
                && !text.equals(fragment.smileMoreText)
                && !text.equals(fragment.seriousMoreText)) {
            fragment.clearFeedback();
            if (!fragment.pendingMessage.isEmpty() && fragment.pendingMessage.equalsIgnoreCase(fragment.tiltWarningText)) {
                fragment.feedbackIcon.setVisibility(View.INVISIBLE);
                fragment.tiltWarningView.setVisibility(View.VISIBLE);
            } else {
                fragment.tiltWarningView.setVisibility(View.INVISIBLE);
                fragment.runOnUiThread(new MessageRunnable(this.fragment, fragment.pendingMessage));
            }
        }
    }
}
