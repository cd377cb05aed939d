package com.talbetro.vddocumentcapture;

import android.graphics.Point;
import android.os.Handler;
import android.view.Gravity;

public final class ShowPopupRunnable implements Runnable {

    public final DocumentCaptureFragment screen;

    public ShowPopupRunnable(DocumentCaptureFragment screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        // Get the whole screen size and draw the popup window accordingly
        final Point screenSize = this.screen.getDisplaySize();
        this.screen.preparePopup(screen.popupMargin);
        final int buttonWidth = this.screen.shutterButton.getLayoutParams().width;
        this.screen.shutterButton.setClickable(true);
        // left padding: (screen width - square + button size (the space belonging to the
        // button)) / 2
        this.screen.progressDialogHelper.showAtLocation(
                this.screen.rootView,
                Gravity.END,
                ((screenSize.x - this.screen.detectionArea.width() + buttonWidth) / 2
                        + this.screen.popupMargin),
                -(buttonWidth
                        + this.screen.popupMargin
                ));
        // DismissPopupRunnable clears this flag after popupDurationSeconds.
        this.screen.popupShowing = true;

        // Program a delayed job to dismiss the popup
        new Handler().postDelayed(
                new DismissPopupRunnable(this),
                this.screen.popupDurationSeconds * 1000L
        );
    }
}
