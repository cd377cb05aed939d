package com.talbetro.vdphotoselfiecapture;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.zenratro.log.Log;
import com.zenratro.logger.Logger;
import com.zenratro.logger.VDLogger;

/**
 * Handles the repeat button on the review screen.
 */
public final class RepeatButtonClickListener implements View.OnClickListener {

    // Fields

    public final ShowSelfieFragment showSelfieFragment;

    // Constructor.

    /**
     * Initializes this listener.
     */
    public RepeatButtonClickListener(@NonNull final ShowSelfieFragment showSelfieFragment) {
        this.showSelfieFragment = showSelfieFragment;
    }

    // Overridden methods.

    /**
     * Notifies that the user requests to repeat the capture from the ShowSelfie fragment.
     *
     * @param view the view clicked by the user.
     */
    @Override
    public void onClick(@NonNull final View view) {
        Log.v("ShowSelfieFragment", "Click on mNegativeButton");
        // Disables the other button so the user cannot also confirm. This needs positiveButton,
        // which is null after the fragment is destroyed.
        showSelfieFragment.positiveButton.setClickable(false);
        VDLogger.log(Logger.Tag.REPEAT, "repeat");

        final Intent resultIntent = new Intent("com.talbetro.selfieCapture.showSelfieFragment.finished");
        // FALSE makes the receiver restart the capture rather than deliver results.
        resultIntent.putExtra("com.talbetro.selfieCapture.showSelfieFragment.finished", false);
        showSelfieFragment.broadcastIntent(resultIntent);
    }

}
