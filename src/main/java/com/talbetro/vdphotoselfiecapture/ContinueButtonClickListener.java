package com.talbetro.vdphotoselfiecapture;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.zenratro.log.Log;
import com.zenratro.logger.Logger;
import com.zenratro.logger.VDLogger;

/**
 * Handles the continue button on the review screen.
 */
public final class ContinueButtonClickListener implements View.OnClickListener {

    // Fields.

    public final ShowSelfieFragment showSelfieFragment;

    // Constructor.

    /**
     * Initializes this listener.
     */
    public ContinueButtonClickListener(@NonNull final ShowSelfieFragment showSelfieFragment) {
        this.showSelfieFragment = showSelfieFragment;
    }

    // Overridden methods.

    /**
     * Notifies that the user confirms to continue from the ShowSelfie fragment.
     *
     * @param view the view clicked by the user.
     */
    @Override
    public void onClick(@NonNull final View view) {
        Log.v("ShowSelfieFragment", "Click on mPositiveButton");
        // Disables the other button so the user cannot also repeat. This needs negativeButton,
        // which is null after the fragment is destroyed.
        showSelfieFragment.negativeButton.setClickable(false);
        VDLogger.log(Logger.Tag.CONTINUE, "continue");

        final Intent resultIntent = new Intent("com.talbetro.selfieCapture.showSelfieFragment.finished");
        // TRUE makes the receiver deliver the stored results and close the activity.
        resultIntent.putExtra("com.talbetro.selfieCapture.showSelfieFragment.finished", true);
        showSelfieFragment.broadcastIntent(resultIntent);
    }

}
