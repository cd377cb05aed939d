/*
 * Runnable that hides the controller's image view with GONE, so it also takes no layout space;
 * ShowViewTask makes it visible again.
 */
package com.talbetro.vddocumentcapture;

import android.view.View;

public final class HideViewTask implements Runnable {
    public final DocumentCaptureController controller;

    public HideViewTask(DocumentCaptureController messageController) {
        this.controller = messageController;
    }

    @Override
    public final void run() {
        this.controller.imageView.setVisibility(View.GONE);
    }
}
