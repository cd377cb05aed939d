/*
 * Runs one step of the selfie countdown on the capture fragment. Each instance carries a step
 * number and updates the countdown text views, animation, tilt warning and oval for that step. It
 * then records the step in the fragment's countdownState. The guards compare against that recorded
 * step so a step already reached or passed is not shown again, and steps 1 to 3 act only while the
 * capture state is SELFIE_SEARCHING_FACE.
 */
package com.talbetro.vdphotoselfiecapture;

import android.view.View;

import androidx.core.text.HtmlCompat;

public final class CountdownRunnable implements Runnable {

    public final SelfieCaptureFragment fragment;
    public final int state;

    public CountdownRunnable(SelfieCaptureFragment fragment, int state) {
        this.fragment = fragment;
        this.state = state;
    }

    @Override
    public void run() {
        final SelfieCaptureState currentState = fragment.getCaptureState();

        if (state == 0) {
            throw new NullPointerException();
        }

        // States: 1 shows "3", 2 shows "2", 3 shows "1", 4 ends the countdown.
        switch (state) {
            case 1:
                // Step 1 is skipped while the countdown is already at 1, 2 or 3, but it runs again
                // after 4, so a finished countdown can restart: recorded 4 plus a new step 1 shows
                // "3" again.
                if (fragment.countdownState != state
                        && fragment.countdownState != 2
                        && fragment.countdownState != 3
                        && currentState == SelfieCaptureState.SELFIE_SEARCHING_FACE) {

                    // splitCountdown picks between the start/end pair and the single text view.
                    // All three views receive the same digit below, so whichever layout is visible
                    // shows it.
                    if (fragment.splitCountdown) {
                        fragment.countdownText.setVisibility(View.INVISIBLE);
                        fragment.countdownTextStart.setVisibility(View.VISIBLE);
                        fragment.countdownTextEnd.setVisibility(View.VISIBLE);
                    } else {
                        fragment.countdownText.setVisibility(View.VISIBLE);
                        fragment.countdownTextStart.setVisibility(View.INVISIBLE);
                        fragment.countdownTextEnd.setVisibility(View.INVISIBLE);
                    }
                    fragment.startCountdownAnimation();
                    fragment.countdownText.setText(HtmlCompat.fromHtml("3", HtmlCompat.FROM_HTML_MODE_LEGACY));
                    fragment.countdownTextStart.setText(HtmlCompat.fromHtml("3", HtmlCompat.FROM_HTML_MODE_LEGACY));
                    fragment.countdownTextEnd.setText(HtmlCompat.fromHtml("3", HtmlCompat.FROM_HTML_MODE_LEGACY));

                    fragment.tiltWarningView.setVisibility(View.INVISIBLE);
                    fragment.feedbackIcon.setVisibility(View.INVISIBLE);
                    fragment.ovalView.drawOval(fragment.ovalReadyColor, fragment.ovalRect, fragment.ovalParams);
                }
                break;
            case 2:
                // Step 2 is skipped at 2 or 3, so a late step 2 arriving after "1" appeared does
                // not bring "2" back.
                if (fragment.countdownState != state
                        && fragment.countdownState != 3
                        && currentState == SelfieCaptureState.SELFIE_SEARCHING_FACE) {
                    fragment.startCountdownAnimation();
                    fragment.countdownText.setText(HtmlCompat.fromHtml("2", HtmlCompat.FROM_HTML_MODE_LEGACY));
                    fragment.countdownTextStart.setText(HtmlCompat.fromHtml("2", HtmlCompat.FROM_HTML_MODE_LEGACY));
                    fragment.countdownTextEnd.setText(HtmlCompat.fromHtml("2", HtmlCompat.FROM_HTML_MODE_LEGACY));
                    fragment.tiltWarningView.setVisibility(View.INVISIBLE);
                    fragment.ovalView.drawOval(fragment.ovalReadyColor, fragment.ovalRect, fragment.ovalParams);
                }
                break;
            case 3:
                if (fragment.countdownState != state
                        && currentState == SelfieCaptureState.SELFIE_SEARCHING_FACE) {
                    fragment.startCountdownAnimation();
                    fragment.countdownText.setText(HtmlCompat.fromHtml("1", HtmlCompat.FROM_HTML_MODE_LEGACY));
                    fragment.countdownTextStart.setText(HtmlCompat.fromHtml("1", HtmlCompat.FROM_HTML_MODE_LEGACY));
                    fragment.countdownTextEnd.setText(HtmlCompat.fromHtml("1", HtmlCompat.FROM_HTML_MODE_LEGACY));
                    fragment.tiltWarningView.setVisibility(View.INVISIBLE);
                    fragment.ovalView.drawOval(fragment.ovalReadyColor, fragment.ovalRect, fragment.ovalParams);
                }
                break;
            case 4:
                // The end step clears feedback on every run but stops the animations only on the
                // first arrival at 4.
                fragment.clearFeedback();
                if (fragment.countdownState != state) {
                    fragment.countdownText.clearAnimation();
                    fragment.countdownTextStart.clearAnimation();
                    fragment.countdownTextEnd.clearAnimation();
                }
                break;
        }
        // Written even when a guard skipped the update or the step matched no case. For example, a
        // stale step 1 arriving at recorded 2 changes nothing on screen but sets countdownState
        // back to 1, which lets a following step 2 show again.
        fragment.countdownState = state;
    }
}
