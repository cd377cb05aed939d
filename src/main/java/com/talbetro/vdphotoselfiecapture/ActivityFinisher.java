/*
 * Runnable that finishes the held selfie capture activity when run; the receiver hands it to
 * broadcastIntent together with the finished intent instead of finishing directly.
 */
package com.talbetro.vdphotoselfiecapture;

import androidx.annotation.NonNull;

public final class ActivityFinisher implements Runnable {

    // Fields.

    public final SelfieCaptureActivity selfieActivity;

    public ActivityFinisher(@NonNull final SelfieCaptureActivity selfieActivity) {
        this.selfieActivity = selfieActivity;
    }

    /**
     * Invokes the finish method of the underlying activity.
     */
    @Override
    public void run() {
        selfieActivity.finish();
    }

}
