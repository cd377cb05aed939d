package com.talbetro.vddocumentcapture;

import android.graphics.Rect;

/**
 * Outlines where the document was detected; null clears the outline.
 */
public final class ShowRectRunnable implements Runnable {
    public final DocumentCaptureFragment fragment;
    public final Rect rect;

    public ShowRectRunnable(DocumentCaptureFragment fragment, Rect rect) {
        this.fragment = fragment;
        this.rect = rect;
    }

    @Override
    public final void run() {
        fragment.captureMessages.setDetectedRectangle(rect);
    }
}
