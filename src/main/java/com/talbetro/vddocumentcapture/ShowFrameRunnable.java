/*
 * Packages one call to controller.showHelpCircle with its activity, region and display size, so
 * the call can be handed off and run later.
 */
package com.talbetro.vddocumentcapture;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * Redraws the frame around the region in the controller's current colour.
 */
public final class ShowFrameRunnable implements Runnable {
    /**
     * The references are fixed at construction, but the Rect and Point are passed on in whatever
     * state they are in when run executes.
     */
    public final DocumentCaptureController controller;
    public final Activity activity;
    public final Rect region;
    public final Point displaySize;

    public ShowFrameRunnable(DocumentCaptureController controller, Activity activity, Rect region, Point displaySize) {
        this.controller = controller;
        this.activity = activity;
        this.region = region;
        this.displaySize = displaySize;
    }

    @Override
    public final void run() {
        controller.showHelpCircle(activity, region, displaySize);
    }
}
