/*
 * Runnable that carries a controller, activity, rect and point to another thread or a later time,
 * then calls prepareCapture followed by startCapture on the controller.
 */
package com.talbetro.vddocumentcapture;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;

import androidx.fragment.app.FragmentActivity;

public final class ControllerStartRunnable implements Runnable {
    public final DocumentCaptureController controller;
    public final Rect rect;
    public final Point point;
    public final Activity activity;

    /**
     * The activity is stored as Activity but only a FragmentActivity is accepted here, so the cast
     * in run always succeeds.
     */
    public ControllerStartRunnable(DocumentCaptureController controller, FragmentActivity activity, Rect rect, Point point) {
        this.controller = controller;
        this.activity = activity;
        this.rect = rect;
        this.point = point;
    }

    @Override
    public final void run() {
        // prepareCapture runs first on the same thread, so startCapture always sees a controller
        // that has been prepared.
        controller.prepareCapture();
        controller.startCapture(((FragmentActivity) this.activity), this.rect, this.point);
    }
}
