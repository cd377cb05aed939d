/*
 * Closes the capture screen's popup through AppUtil and clears popupShowing, so the screen knows
 * that no popup is on display.
 */
package com.talbetro.vddocumentcapture;

import com.zenratro.util.AppUtil;

public final class DismissPopupRunnable implements Runnable {

    public final ShowPopupRunnable owner;

    public DismissPopupRunnable(ShowPopupRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        AppUtil.dismiss(owner.screen.progressDialogHelper);
        owner.screen.popupShowing = false;
    }
}
