/*
 * Runnable that dismisses the show selfie fragment's current popup window through AppUtil;
 * ShowSelfieTouchListener posts it to the UI thread so the dismissal runs there.
 */
package com.talbetro.vdphotoselfiecapture;

import androidx.annotation.NonNull;

import com.zenratro.util.AppUtil;

public final class DialogDismisser implements Runnable {

    // Fields.

    public final ShowSelfieFragment showSelfieFragment;

    // Constructor.

    /**
     * Initializes this runnable.
     */
    public DialogDismisser(@NonNull final ShowSelfieFragment showSelfieFragment) {
        this.showSelfieFragment = showSelfieFragment;
    }

    /**
     * Dismisses the currently displayed popup.
     */
    @Override
    public void run() {
        AppUtil.dismiss(showSelfieFragment.popupWindow);
    }

}
