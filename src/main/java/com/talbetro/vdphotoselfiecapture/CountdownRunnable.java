package com.talbetro.vdphotoselfiecapture;

import android.view.View;

import androidx.core.text.HtmlCompat;

/**
 * Runs one step of the 3-2-1 countdown. The state holds the step: 1, 2 or 3 shows the digit, and 4
 * ends the countdown.
 */
public final class CountdownRunnable implements Runnable {

    public final SelfieCaptureFragment activity;
    public final int state;

    public CountdownRunnable(SelfieCaptureFragment activity, int state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void run() {
        final SelfieCaptureState currentState = activity.getCaptureState();

        // Zero is rejected. Any other value outside 1..4 skips the switch but is still stored in
        // countdownState.
        if (state == 0) {
            throw new NullPointerException();
        }

        // States: 1 shows "3", 2 shows "2", 3 shows "1", 4 ends the countdown.
        switch (state) {
            case 1:
                // A repeated or late step 1 cannot restart a countdown already at 1, 2 or 3. After
                // step 4 the countdown can start again.
                if (activity.countdownState != state
                        && activity.countdownState != 2
                        && activity.countdownState != 3
                        && currentState == SelfieCaptureState.SELFIE_SEARCHING_FACE) {

                    // The single or split layout is chosen only here. Later steps set all three
                    // texts, so whichever views are visible get updated.
                    if (activity.splitCountdown) {
                        activity.countdownText.setVisibility(View.INVISIBLE);
                        activity.countdownTextStart.setVisibility(View.VISIBLE);
                        activity.countdownTextEnd.setVisibility(View.VISIBLE);
                    } else {
                        activity.countdownText.setVisibility(View.VISIBLE);
                        activity.countdownTextStart.setVisibility(View.INVISIBLE);
                        activity.countdownTextEnd.setVisibility(View.INVISIBLE);
                    }
                    activity.startCountdownAnimation();
                    activity.countdownText.setText(HtmlCompat.fromHtml("3", HtmlCompat.FROM_HTML_MODE_LEGACY));
                    activity.countdownTextStart.setText(HtmlCompat.fromHtml("3", HtmlCompat.FROM_HTML_MODE_LEGACY));
                    activity.countdownTextEnd.setText(HtmlCompat.fromHtml("3", HtmlCompat.FROM_HTML_MODE_LEGACY));

                    activity.tiltWarningView.setVisibility(View.INVISIBLE);
                    activity.feedbackIcon.setVisibility(View.INVISIBLE);
                    activity.ovalView.drawOval(activity.ovalReadyColor, activity.ovalRect, activity.ovalParams);
                }
                break;
            case 2:
                // Step 2 is skipped when the countdown is already at 2 or 3, so it never moves
                // backwards.
                if (activity.countdownState != state
                        && activity.countdownState != 3
                        && currentState == SelfieCaptureState.SELFIE_SEARCHING_FACE) {
                    activity.startCountdownAnimation();
                    activity.countdownText.setText(HtmlCompat.fromHtml("2", HtmlCompat.FROM_HTML_MODE_LEGACY));
                    activity.countdownTextStart.setText(HtmlCompat.fromHtml("2", HtmlCompat.FROM_HTML_MODE_LEGACY));
                    activity.countdownTextEnd.setText(HtmlCompat.fromHtml("2", HtmlCompat.FROM_HTML_MODE_LEGACY));
                    activity.tiltWarningView.setVisibility(View.INVISIBLE);
                    activity.ovalView.drawOval(activity.ovalReadyColor, activity.ovalRect, activity.ovalParams);
                }
                break;
            case 3:
                if (activity.countdownState != state
                        && currentState == SelfieCaptureState.SELFIE_SEARCHING_FACE) {
                    activity.startCountdownAnimation();
                    activity.countdownText.setText(HtmlCompat.fromHtml("1", HtmlCompat.FROM_HTML_MODE_LEGACY));
                    activity.countdownTextStart.setText(HtmlCompat.fromHtml("1", HtmlCompat.FROM_HTML_MODE_LEGACY));
                    activity.countdownTextEnd.setText(HtmlCompat.fromHtml("1", HtmlCompat.FROM_HTML_MODE_LEGACY));
                    activity.tiltWarningView.setVisibility(View.INVISIBLE);
                    activity.ovalView.drawOval(activity.ovalReadyColor, activity.ovalRect, activity.ovalParams);
                }
                break;
            case 4:
                // Feedback is cleared on every step 4. The animations are cleared only on the
                // first arrival.
                activity.clearFeedback();
                if (activity.countdownState != state) {
                    activity.countdownText.clearAnimation();
                    activity.countdownTextStart.clearAnimation();
                    activity.countdownTextEnd.clearAnimation();
                }
                break;
        }
        // The step is stored even when its update was skipped. For example, a step 2 that arrives
        // outside SELFIE_SEARCHING_FACE still blocks a later step 1.
        activity.countdownState = state;
    }
}
