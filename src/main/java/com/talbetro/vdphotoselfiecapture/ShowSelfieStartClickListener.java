/*
 * Click listener that opens the show selfie popup by posting a ShowPopupRunnable for the fragment
 * to its UI thread; ShowSelfieTouchListener later dismisses that popup on touch.
 */
package com.talbetro.vdphotoselfiecapture;

import android.view.View;

import androidx.annotation.NonNull;

public final class ShowSelfieStartClickListener implements View.OnClickListener {

    // Fields.

    public final ShowSelfieFragment showSelfieFragment;

    // Constructor.

    /**
     * Initializes this listener.
     */
    public ShowSelfieStartClickListener(@NonNull final ShowSelfieFragment showSelfieFragment) {
        this.showSelfieFragment = showSelfieFragment;
    }


    /**
     * Displays the popup.
     */
    @Override
    public void onClick(@NonNull final View view) {
        showSelfieFragment.runOnUiThread(new ShowPopupRunnable(showSelfieFragment));
    }

}
