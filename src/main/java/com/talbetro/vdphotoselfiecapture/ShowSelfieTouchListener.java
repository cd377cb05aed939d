/*
 * Touch listener on the popup view that posts a DialogDismisser to the fragment's UI thread on
 * every motion event, so any touch, not only a tap, closes the popup.
 */
package com.talbetro.vdphotoselfiecapture;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

public final class ShowSelfieTouchListener implements View.OnTouchListener {

    // Fields.

    public final ShowSelfieFragment showSelfieFragment;

    // Constructor.

    /**
     * Initializes this listener.
     */
    public ShowSelfieTouchListener(@NonNull final ShowSelfieFragment showSelfieFragment) {
        this.showSelfieFragment = showSelfieFragment;
    }


    /**
     * Dismisses the popup when it is touched.
     */
    @Override
    public boolean onTouch(@NonNull final View popupView, @NonNull final MotionEvent event) {
        showSelfieFragment.runOnUiThread(new DialogDismisser(showSelfieFragment));
        // Returning true consumes the event, so the popup view does no further handling of this
        // touch.
        return true;
    }

}
