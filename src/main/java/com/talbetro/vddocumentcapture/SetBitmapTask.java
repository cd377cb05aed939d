/*
 * Runnable that shows a bitmap in the controller's image view, placing the view's top-left corner
 * at the crop rectangle's top-left corner.
 */
package com.talbetro.vddocumentcapture;

import android.graphics.Bitmap;
import android.graphics.Rect;

public final class SetBitmapTask implements Runnable {
    public final Rect cropRect;
    public final Bitmap bitmap;
    public final DocumentCaptureController controller;

    public SetBitmapTask(DocumentCaptureController messageController, Bitmap bitmap, Rect cropRect) {
        this.controller = messageController;
        this.bitmap = bitmap;
        this.cropRect = cropRect;
    }

    @Override
    public final void run() {
        // A null bitmap clears the image without moving the view, so cropRect may be null in that
        // case.
        if (this.bitmap != null) {
            this.controller.imageView.setX(this.cropRect.left);
            this.controller.imageView.setY(this.cropRect.top);
        }
        this.controller.imageView.setImageBitmap(this.bitmap);
        this.controller.imageView.requestLayout();
    }
}
