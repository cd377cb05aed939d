/*
 * Base activity for selfie capture, whose subclasses supply only the display orientation.
 * loadConfiguration reads the livephoto and showselfie flags and creates the broadcast receiver,
 * and registerReceivers registers that same field. registerReceivers also keeps the screen on,
 * blocks the NFC popup, listens for the capture broadcasts, and starts or resumes the fragment
 * that matches the view model's current action. unregisterReceivers removes the receiver and
 * undoes the screen setting. The back key stops a running capture fragment, pops one back-stack
 * entry and then broadcasts either a repeat or an activity-finished result.
 */
package com.talbetro.vdphotoselfiecapture;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talbetro.vdphotoselfiecapture.model.VDPhotoSelfieViewModel;
import com.zenratro.config.Configuration;
import com.zenratro.config.PropertyNameNotFoundException;
import com.zenratro.display.DisplayOrientation;
import com.zenratro.log.Log;
import com.zenratro.logger.Logger;
import com.zenratro.logger.VDLogger;

import java.util.Arrays;

public abstract class SelfieCaptureActivity extends BaseSelfieActivity {


    public boolean showSelfie = false;
    public SelfieActivityReceiver broadcastReceiver;
    public boolean livePhoto = false;

    {
        // Instance initializer: the lifecycle listener is attached at construction, before any
        // lifecycle callback can fire.
        addActivityLifecycleListener(new SelfieActivityLifecycle(this));
    }

    @Override
    public final void onBackPressed() {
        if (((VDPhotoSelfieViewModel) viewModel).getCurrentAction() == SelfieCaptureFragment.class) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.vd_photo_container);
            // The exact class comparison means a subclass of SelfieCaptureFragment is not stopped
            // here. Clearing isRunning stops work that checks it, such as showing the
            // picture-taken view.
            if (currentFragment != null && currentFragment.getClass() == SelfieCaptureFragment.class) {
                ((SelfieCaptureFragment) currentFragment).isRunning.set(false);
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        // With an empty back stack, popBackStackImmediate returns false, and the press does
        // nothing because super is not called.
        if (fm.popBackStackImmediate()) {
            // Entries left after the pop are treated as a repeat, and the show-selfie finished
            // broadcast carries false. With no entries left, the activity-finished broadcast
            // carries false and is sent with an ActivityFinisher for this activity.
            final boolean backToSelfieFragment = fm.getBackStackEntryCount() > 0;
            if (backToSelfieFragment) {
                VDLogger.log(Logger.Tag.REPEAT, "repeat");
                final Intent broadcastIntent = new Intent("com.talbetro.selfieCapture.showSelfieFragment.finished");
                broadcastIntent.putExtra("com.talbetro.selfieCapture.showSelfieFragment.finished", false);
                broadcastIntent(broadcastIntent);
            } else {
                VDLogger.log(Logger.Tag.CLOSE, "ON_BACK_PRESSED");
                final Intent broadcastIntent = new Intent("com.talbetro.selfieCapture.selfieActivity.finished");
                broadcastIntent.putExtra("com.talbetro.selfieCapture.selfieActivity.finished", false);
                broadcastIntent(broadcastIntent, new ActivityFinisher(this));
            }
        }
    }

    public final void applyOrientation() {
        final DisplayOrientation displayOrientation = getDisplayOrientation();
        ((VDPhotoSelfieViewModel) viewModel).setDisplayOrientation(displayOrientation);
        // Any orientation other than PORTRAIT locks the screen to landscape.
        setRequestedOrientation(displayOrientation == DisplayOrientation.PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public final void clearCurrentAction() {
        ((VDPhotoSelfieViewModel) viewModel).setCurrentAction(null);
    }

    public abstract DisplayOrientation getDisplayOrientation();


    public final void loadConfiguration() {
        Configuration configuration = getConfiguration();
        setContentView(R.layout.activity_selfie);

        try {
            // A missing livephoto key also skips the showselfie read, which keeps its previous
            // value (false by default).
            livePhoto = configuration.getBoolean("livephoto");
            showSelfie = configuration.getBoolean("showselfie");
        } catch (final PropertyNameNotFoundException e) {
            Log.e("SelfieCaptureActivity", e);
        }

        broadcastReceiver = new SelfieActivityReceiver(this);
    }

    public final void unregisterReceivers() {
        unregisterBroadcastReceiver(broadcastReceiver);
        keepScreenAutoOff();
    }

    public final void registerReceivers() {
        keepScreenAutoOn();
        inhibitNfcPopup();
        registerBroadcastReceiver(broadcastReceiver, Arrays.asList("com.talbetro.selfieCapture.forceStop",
                "com.talbetro.selfieCapture.selfieFragment.challengeCaptured",
                "com.talbetro.selfieCapture.selfieFragment.challengeRepeated",
                "com.talbetro.selfieCapture.selfieFragment.frameCaptured",
                "com.talbetro.selfieCapture.selfieFragment.photoCaptured",
                "com.talbetro.selfieCapture.selfieFragment.finished",
                "com.talbetro.selfieCapture.showSelfieFragment.finished"));

        // A null action, or a capture action whose fragment is not shown, starts the capture
        // fragment; a capture fragment already shown resumes (a fresh one would ask for the camera
        // permission again after each answer). ShowSelfieFragment restarts the review screen. Any
        // other action starts nothing.
        Class currentAction = ((VDPhotoSelfieViewModel) viewModel).getCurrentAction();
        if (currentAction == null || (currentAction.equals(SelfieCaptureFragment.class)
                && !(getSupportFragmentManager().findFragmentById(R.id.vd_photo_container) instanceof SelfieCaptureFragment))) {
            runOnUiThread(new SelfieFragmentStarter(this));
        } else if (currentAction.equals(ShowSelfieFragment.class)) {
            runOnUiThread(new ShowSelfieFragmentStarter(this));
        }
    }


}
