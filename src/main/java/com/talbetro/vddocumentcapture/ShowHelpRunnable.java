package com.talbetro.vddocumentcapture;

import android.graphics.Rect;

/**
 * Shows the help for a document detected at rect; null when none was found.
 */
public final class ShowHelpRunnable implements Runnable {
    public final DocumentCaptureFragment fragment;
    public final Rect rect;

    public ShowHelpRunnable(DocumentCaptureFragment fragment, Rect rect) {
        this.fragment = fragment;
        this.rect = rect;
    }

    @Override
    public final void run() {
        fragment.captureMessages.setDetectedRectangle(rect);
        fragment.updateHelpText();
    }
}
