/*
 * Hosts the tutorial fragment before the capture, locking the screen to the orientation read from
 * configuration and storing it in the shared view model. Completion travels as broadcasts: the
 * fragment's finish action reaches the receiver, which re-broadcasts a completed flag under the
 * activity's own action and then finishes. Any other action the receiver gets finishes without
 * reporting. The receiver is registered only between onResume and onPause, so broadcasts sent
 * while paused are not seen.
 */
package com.talbetro.vdphotoselfiecapture.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.talbetro.vdphotoselfiecapture.BaseSelfieActivity;
import com.talbetro.vdphotoselfiecapture.R;
import com.talbetro.vdphotoselfiecapture.SelfieTutorialFragment;
import com.talbetro.vdphotoselfiecapture.VDPhotoSelfieCapture;
import com.talbetro.vdphotoselfiecapture.model.VDPhotoSelfieViewModel;
import com.zenratro.config.InvalidDisplayOrientationException;
import com.zenratro.config.PropertyNameNotFoundException;
import com.zenratro.display.DisplayOrientation;
import com.zenratro.log.Log;

/**
 * Shows the tutorial pages before the capture, in the orientation the capture will have. The
 * fragment's finish or close is passed on to the library, and the activity closes.
 */
public final class SelfieTutorialActivity extends BaseSelfieActivity {

    /**
     * Used both as the action and as the key of its boolean extra.
     */
    private static final String FRAGMENT_FINISHED = "com.zenratro.selfieCapture.selfieTutorialFragment.tutorialFinished";
    private static final String ACTIVITY_FINISHED = "com.zenratro.selfieCapture.selfieTutorialActivity.tutorialFinished";

    /**
     * A missing extra on the fragment's action counts as completed.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (FRAGMENT_FINISHED.equals(intent.getAction())) {
                close(intent.getBooleanExtra(FRAGMENT_FINISHED, true));
            } else {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is kept when the setting is missing or unparsable; the error is only logged.
        DisplayOrientation orientation = DisplayOrientation.PORTRAIT;
        try {
            orientation = getConfiguration().getDisplayOrientation("screenorientation");
        } catch (final PropertyNameNotFoundException | InvalidDisplayOrientationException e) {
            Log.e("SelfieTutorialActivity", e);
        }
        ((VDPhotoSelfieViewModel) viewModel).setDisplayOrientation(orientation);
        // Any orientation other than portrait locks to landscape.
        setRequestedOrientation(orientation == DisplayOrientation.PORTRAIT
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_selfie_tutorial);
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            startFragment(R.id.vd_photo_tutorial_container, new SelfieTutorialFragment());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerBroadcastReceiver(receiver, FRAGMENT_FINISHED, VDPhotoSelfieCapture.FORCE_STOP);
    }

    @Override
    protected void onPause() {
        unregisterBroadcastReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back counts as not completed and reports false before finishing.
        close(false);
    }

    /**
     * Tells the library whether the tutorial was completed, then closes.
     */
    private void close(final boolean completed) {
        final Intent intent = new Intent(ACTIVITY_FINISHED);
        intent.putExtra(ACTIVITY_FINISHED, completed);
        // finish runs as the callback after the broadcast is sent, so the result goes out before
        // the activity closes.
        broadcastIntent(intent, this::finish);
    }
}
