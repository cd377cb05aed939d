/*
 * Shows the capture screen's progress view again; HideProgressRunnable hides it.
 */
package com.talbetro.vddocumentcapture;

import android.view.View;

public final class ShowProgressRunnable implements Runnable {

    public final DocumentCaptureFragment screen;

    public ShowProgressRunnable(DocumentCaptureFragment screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        screen.captureMessages.progressView.setVisibility(View.VISIBLE);
    }
}
