/*
 * Hides the capture screen's progress view with INVISIBLE rather than GONE, so the view keeps its
 * space in the layout.
 */
package com.talbetro.vddocumentcapture;

import android.view.View;

public final class HideProgressRunnable implements Runnable {

    public final DocumentCaptureFragment screen;

    public HideProgressRunnable(DocumentCaptureFragment screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        screen.captureMessages.progressView.setVisibility(View.INVISIBLE);
    }
}
