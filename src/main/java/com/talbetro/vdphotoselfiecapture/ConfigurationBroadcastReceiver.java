/*
 * Keeps the configuration it is given and dispatches on the action string. The tutorial result
 * starts the capture or finishes the library. Captured pictures and challenges go to
 * VDPhotoSelfieCapture to be processed and passed to the delegate. A repeat is only logged, and
 * the finish broadcast ends the library. Unknown actions and intents without an action are
 * ignored.
 */
package com.talbetro.vdphotoselfiecapture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenratro.config.Configuration;
import com.zenratro.logger.Logger;
import com.zenratro.logger.VDLogger;

/**
 * Turns the broadcasts of the selfie activities into delegate callbacks and library steps,
 * choosing the branch by intent action.
 */
public final class ConfigurationBroadcastReceiver extends BroadcastReceiver {

    /**
     * Passed on when the capture activity is started after the tutorial.
     */
    public final Configuration configuration;

    public ConfigurationBroadcastReceiver(final Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.zenratro.selfieCapture.selfieTutorialActivity.tutorialFinished":
                // A missing extra counts as finished; the capture starts only while the library
                // runs.
                if (intent.getBooleanExtra(action, true)) {
                    if (VDPhotoSelfieCapture.isStarted()) {
                        VDPhotoSelfieCapture.startPhotoSelfieCaptureActivity(context, configuration);
                    }
                } else {
                    VDPhotoSelfieCapture.finishSdk(context, false);
                }
                break;
            // Extras are keyed by the action plus a suffix: the selfie path is under ".selfie" and
            // the face cut-out under ".face". The final false marks a full photo rather than a
            // frame.
            case "com.talbetro.selfieCapture.selfieActivity.photoCaptured":
                VDPhotoSelfieCapture.processImagesAndDelegate(
                        intent.getStringExtra(action + ".selfie"), intent.getStringExtra(action + ".face"), false);
                break;
            case "com.talbetro.selfieCapture.selfieActivity.frameCaptured":
                // A frame is the picture the smile check was passed on.
                VDPhotoSelfieCapture.processImagesAndDelegate(
                        intent.getStringExtra(action + ".selfie"), intent.getStringExtra(action + ".face"), true);
                break;
            case "com.talbetro.selfieCapture.selfieActivity.challengeCaptured":
                // The challenge video path and its subtitle text are read under ".video" and
                // ".vtt", the same suffix scheme as the pictures.
                VDPhotoSelfieCapture.processChallengeAndDelegate(
                        intent.getStringExtra(action + ".video"), intent.getStringExtra(action + ".vtt"));
                break;
            case "com.talbetro.selfieCapture.selfieActivity.challengeRepeated":
                // No extras are read here; the delegate's challenge error callback is called
                // directly.
                VDPhotoSelfieCapture.mDelegate.VDPhotoSelfieChallengeFinishedWithError();
                break;
            case "com.talbetro.selfieCapture.selfieActivity.repeated":
                VDLogger.log(Logger.Tag.REPEAT, VDPhotoSelfieCapture.LOG_TAG_REPEAT);
                break;
            case "com.talbetro.selfieCapture.selfieActivity.finished":
                // The finish flag is carried under the action itself, and a missing extra counts
                // as false.
                VDPhotoSelfieCapture.finishSdk(context, intent.getBooleanExtra(action, false));
                break;
            default:
                break;
        }
    }
}
