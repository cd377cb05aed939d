/*
 * Runnable that makes the controller's image view visible; it is the counterpart of HideViewTask
 * and changes nothing else.
 */
package com.talbetro.vddocumentcapture;

import android.view.View;

public final class ShowViewTask implements Runnable {
    public final DocumentCaptureController controller;

    public ShowViewTask(DocumentCaptureController messageController) {
        this.controller = messageController;
    }

    @Override
    public final void run() {
        this.controller.imageView.setVisibility(View.VISIBLE);
    }
}
