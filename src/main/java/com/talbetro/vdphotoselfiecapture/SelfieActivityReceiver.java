/*
 * Broadcast receiver held by the selfie capture activity that turns the capture fragments'
 * broadcasts into the activity's own broadcasts for the host application. onReceive switches on
 * the intent action: capture events either open the show selfie preview, when showSelfie is set,
 * or are re-broadcast with the same extras under activity actions. When the preview answers,
 * onShowSelfieFragmentFinished reads the stored paths from the view model, sends the capture
 * results itself and then the finished result with an ActivityFinisher; a repeat restarts the
 * selfie fragment instead. A force stop finishes the activity directly.
 */
package com.talbetro.vdphotoselfiecapture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.talbetro.vdphotoselfiecapture.model.VDPhotoSelfieViewModel;

import lombok.val;

public final class SelfieActivityReceiver extends BroadcastReceiver {

    // Fields.

    public final SelfieCaptureActivity selfieActivity;

    // Constructor.

    /**
     * Initializes this class.
     *
     * @param captureActivity the Selfie capture activity associated.
     */
    public SelfieActivityReceiver(@NonNull final SelfieCaptureActivity captureActivity) {
        selfieActivity = captureActivity;
    }

    // Public methods.

    /**
     * Processes the result intents from the fragment to forward it to the application.
     * {@inheritDoc}
     */
    @Override
    public void onReceive(@NonNull final Context context, @NonNull final Intent broadcastedIntent) {
        // getAction can return null, and a switch on a null String throws NullPointerException, so
        // every intent delivered here must carry an action.
        val action = broadcastedIntent.getAction();

        switch (action) {
            case "com.talbetro.selfieCapture.selfieFragment.frameCaptured":
                // With the preview enabled the extras are not forwarded here; the preview starts
                // on the UI thread and the results are sent later from the view model paths once
                // the user confirms.
                if (selfieActivity.showSelfie) {
                    selfieActivity.runOnUiThread(new ShowSelfieFragmentStarter(selfieActivity));
                } else {
                    // Each fragment extra key maps to one activity extra key; a missing extra is
                    // read as null and forwarded as null.
                    val selfieImage = broadcastedIntent.getStringExtra(
                            "com.talbetro.selfieCapture.selfieFragment.frameCaptured.selfie");
                    val selfieFace = broadcastedIntent.getStringExtra(
                            "com.talbetro.selfieCapture.selfieFragment.frameCaptured.face");
                    val frameIntent = new Intent("com.talbetro.selfieCapture.selfieActivity.frameCaptured");
                    frameIntent.putExtra("com.talbetro.selfieCapture.selfieActivity.frameCaptured.selfie", selfieImage);
                    frameIntent.putExtra("com.talbetro.selfieCapture.selfieActivity.frameCaptured.face", selfieFace);
                    selfieActivity.broadcastIntent(frameIntent);
                }
                break;
            // Same pattern as the frame capture, but carrying the video and vtt strings.
            case "com.talbetro.selfieCapture.selfieFragment.challengeCaptured":
                if (selfieActivity.showSelfie) {
                    selfieActivity.runOnUiThread(new ShowSelfieFragmentStarter(selfieActivity));
                } else {
                    val video = broadcastedIntent.getStringExtra(
                            "com.talbetro.selfieCapture.selfieFragment.challengeCaptured.video");
                    val vtt = broadcastedIntent.getStringExtra(
                            "com.talbetro.selfieCapture.selfieFragment.challengeCaptured.vtt");
                    val challengeIntent = new Intent("com.talbetro.selfieCapture.selfieActivity.challengeCaptured");
                    challengeIntent.putExtra("com.talbetro.selfieCapture.selfieActivity.challengeCaptured.video", video);
                    challengeIntent.putExtra("com.talbetro.selfieCapture.selfieActivity.challengeCaptured.vtt", vtt);
                    selfieActivity.broadcastIntent(challengeIntent);
                }
                break;
            case "com.talbetro.selfieCapture.selfieFragment.photoCaptured":
                if (selfieActivity.showSelfie) {
                    selfieActivity.runOnUiThread(new ShowSelfieFragmentStarter(selfieActivity));
                } else {
                    val selfieImage = broadcastedIntent.getStringExtra(
                            "com.talbetro.selfieCapture.selfieFragment.photoCaptured.selfie");
                    val selfieFace = broadcastedIntent.getStringExtra(
                            "com.talbetro.selfieCapture.selfieFragment.photoCaptured.face");
                    val photoIntent = new Intent("com.talbetro.selfieCapture.selfieActivity.photoCaptured");
                    photoIntent.putExtra("com.talbetro.selfieCapture.selfieActivity.photoCaptured.selfie", selfieImage);
                    photoIntent.putExtra("com.talbetro.selfieCapture.selfieActivity.photoCaptured.face", selfieFace);
                    selfieActivity.broadcastIntent(photoIntent);
                }
                break;
            // The selfie fragment ended without going through the preview's confirm path; the
            // handler also ends the activity.
            case "com.talbetro.selfieCapture.selfieFragment.finished":
                onInternalSelfieStepFinished(broadcastedIntent);
                break;
            case "com.talbetro.selfieCapture.showSelfieFragment.finished":
                // Defaults to true, so an intent without the extra counts as continue;
                // ContinueButtonClickListener sends true and RepeatButtonClickListener sends
                // false.
                val showSelfieFinished = broadcastedIntent.getBooleanExtra(
                        "com.talbetro.selfieCapture.showSelfieFragment.finished", true);
                onShowSelfieFragmentFinished(showSelfieFinished);
                break;
            // Forwarded with no extras so the host can react to a challenge repeated inside the
            // fragment.
            case "com.talbetro.selfieCapture.selfieFragment.challengeRepeated":
                selfieActivity.broadcastIntent(new Intent("com.talbetro.selfieCapture.selfieActivity.challengeRepeated"));
                break;
            // Finishes at once without broadcasting any finished result, unlike the two finished
            // paths.
            case "com.talbetro.selfieCapture.forceStop":
                selfieActivity.finish();
                break;
            // Unknown actions are ignored.
            default:
                break;
        }
    }

    // Private methods.

    /**
     * Processes the result intent from the fragment to forward it to the application.<br>
     * <br>
     * The selfie fragment has finished; the activity is finished once the result is delivered.
     */
    private void onInternalSelfieStepFinished(@NonNull final Intent broadcastedIntent) {
        // A missing extra defaults to true, so the host gets finished=true unless the fragment
        // explicitly sent false.
        val finished = broadcastedIntent.getBooleanExtra("com.talbetro.selfieCapture.selfieFragment.finished", true);

        selfieActivity.clearCurrentAction();

        val finishedIntent = new Intent("com.talbetro.selfieCapture.selfieActivity.finished");
        finishedIntent.putExtra("com.talbetro.selfieCapture.selfieActivity.finished", finished);
        // Finishing the activity is left to broadcastIntent through the ActivityFinisher passed
        // with the finished intent, not done here.
        selfieActivity.broadcastIntent(finishedIntent, new ActivityFinisher(selfieActivity));
    }

    /**
     * Processes the result intent from the fragment to forward it to the application.<br>
     * <br>
     * The user requests to finish the ShowSelfie fragment.
     *
     * @param finished TRUE when the user confirms to continue, FALSE when the user repeats the capture.
     */
    private void onShowSelfieFragmentFinished(final boolean finished) {
        // Continue path: all results are rebuilt from the paths stored in the view model, because
        // the show selfie intent carries only the boolean.
        if (finished) {
            selfieActivity.clearCurrentAction();

            val challengeVideo = ((VDPhotoSelfieViewModel) selfieActivity.viewModel)
                    .getChallengeVideoPath();
            final String challengeVtt;

            // The vtt text exists only when a challenge token is stored; otherwise challengeVtt
            // stays null, which later rules out the challenge branch.
            if (((VDPhotoSelfieViewModel) selfieActivity.viewModel).getChallengeToken() != null) {
                challengeVtt = VttConverter.convert(
                        ((VDPhotoSelfieViewModel) selfieActivity.viewModel).getChallengeToken()
                );
            } else {
                challengeVtt = null;
            }

            val selfieFrame = ((VDPhotoSelfieViewModel) selfieActivity.viewModel)
                    .getFrameImagePath();

            // Live photo picks by what was stored: video plus vtt sends challenge then full photo;
            // else a stored frame sends frame then full photo; with neither, only the finished
            // intent goes out. For example, a video path with no token makes challengeVtt null, so
            // the frame branch runs if a frame path exists.
            if (selfieActivity.livePhoto) {
                if ((challengeVideo != null) && (challengeVtt != null)) {
                    val videoIntent = new Intent("com.talbetro.selfieCapture.selfieActivity.challengeCaptured");
                    videoIntent.putExtra("com.talbetro.selfieCapture.selfieActivity.challengeCaptured.video",
                            challengeVideo);
                    videoIntent.putExtra("com.talbetro.selfieCapture.selfieActivity.challengeCaptured.vtt",
                            challengeVtt);
                    selfieActivity.broadcastIntent(videoIntent);

                    val selfieImage =
                            ((VDPhotoSelfieViewModel) selfieActivity.viewModel).getFullImagePath();
                    val selfieFace =
                            ((VDPhotoSelfieViewModel) selfieActivity.viewModel).getCroppedFullImagePath();
                    val photoIntent = new Intent("com.talbetro.selfieCapture.selfieActivity.photoCaptured");
                    photoIntent.putExtra("com.talbetro.selfieCapture.selfieActivity.photoCaptured.selfie", selfieImage);
                    photoIntent.putExtra("com.talbetro.selfieCapture.selfieActivity.photoCaptured.face", selfieFace);
                    selfieActivity.broadcastIntent(photoIntent);
                } else if (selfieFrame != null) {
                    val selfieImage =
                            ((VDPhotoSelfieViewModel) selfieActivity.viewModel).getFrameImagePath();
                    val selfieFace =
                            ((VDPhotoSelfieViewModel) selfieActivity.viewModel).getCroppedFrameImagePath();
                    // The host receives two captures in order: first the frame image with its
                    // cropped face, then the full image with its cropped face.
                    val frameIntent = new Intent("com.talbetro.selfieCapture.selfieActivity.frameCaptured");
                    frameIntent.putExtra("com.talbetro.selfieCapture.selfieActivity.frameCaptured.selfie", selfieImage);
                    frameIntent.putExtra("com.talbetro.selfieCapture.selfieActivity.frameCaptured.face", selfieFace);
                    selfieActivity.broadcastIntent(frameIntent);

                    val fullImage =
                            ((VDPhotoSelfieViewModel) selfieActivity.viewModel).getFullImagePath();
                    val fullFace =
                            ((VDPhotoSelfieViewModel) selfieActivity.viewModel).getCroppedFullImagePath();
                    val photoIntent = new Intent("com.talbetro.selfieCapture.selfieActivity.photoCaptured");
                    photoIntent.putExtra("com.talbetro.selfieCapture.selfieActivity.photoCaptured.selfie", fullImage);
                    photoIntent.putExtra("com.talbetro.selfieCapture.selfieActivity.photoCaptured.face", fullFace);
                    selfieActivity.broadcastIntent(photoIntent);
                }
            } else {
                // Without live photo only the full image and its cropped face are sent, whatever
                // frame or challenge data is stored.
                val image = ((VDPhotoSelfieViewModel) selfieActivity.viewModel).getFullImagePath();
                val face = ((VDPhotoSelfieViewModel) selfieActivity.viewModel).getCroppedFullImagePath();
                val photoIntent = new Intent("com.talbetro.selfieCapture.selfieActivity.photoCaptured");
                photoIntent.putExtra("com.talbetro.selfieCapture.selfieActivity.photoCaptured.selfie", image);
                photoIntent.putExtra("com.talbetro.selfieCapture.selfieActivity.photoCaptured.face", face);
                selfieActivity.broadcastIntent(photoIntent);
            }

            // finished is always true on this path.
            val finishedIntent = new Intent("com.talbetro.selfieCapture.selfieActivity.finished");
            finishedIntent.putExtra("com.talbetro.selfieCapture.selfieActivity.finished", finished);
            selfieActivity.broadcastIntent(finishedIntent, new ActivityFinisher(selfieActivity));
        } else {
            // Repeat path: no finished intent is sent and the activity stays open while
            // SelfieFragmentStarter shows a fresh capture fragment.
            selfieActivity.runOnUiThread(new SelfieFragmentStarter(selfieActivity));
            // Only live photo captures tell the host that the challenge is being repeated.
            if (selfieActivity.livePhoto) {
                selfieActivity.broadcastIntent(new Intent("com.talbetro.selfieCapture.selfieActivity.challengeRepeated"));
            }
        }
    }

}
