package com.talbetro.vdphotoselfiecapture;

import android.view.View;

/**
 * Shows the message queued in pendingMessage, or the tilt warning view when that message is the
 * tilt text.
 */
public final class HintUpdateRunnable implements Runnable {

    public final SelfieCaptureFragment activity;

    public HintUpdateRunnable(SelfieCaptureFragment activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String text = activity.messageText.getText().toString();
        if (!text.equals(activity.smileRequestText)
                && !text.equals(activity.seriousRequestText)
                && !text.equals(activity.smileMoreText)
                && !text.equals(activity.seriousMoreText)) {
            activity.clearFeedback();
            // The match ignores case. An empty pendingMessage goes to the else branch and is
            // posted as an empty message.
            if (!activity.pendingMessage.isEmpty() && activity.pendingMessage.equalsIgnoreCase(activity.tiltWarningText)) {
                activity.feedbackIcon.setVisibility(View.INVISIBLE);
                activity.tiltWarningView.setVisibility(View.VISIBLE);
            } else {
                activity.tiltWarningView.setVisibility(View.INVISIBLE);
                activity.runOnUiThread(new MessageRunnable(this.activity, activity.pendingMessage));
            }
        }
    }
}
