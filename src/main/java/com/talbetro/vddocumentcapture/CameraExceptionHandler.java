/*
 * Fragment exception listener that reacts only to CameraException, posting the capture fragment's
 * camera error alert to the UI thread; any other throwable is ignored here, and the fragment
 * argument is not used.
 */
package com.talbetro.vddocumentcapture;

import com.zenratro.camera.CameraException;
import com.zenratro.fragment.DasFragment;
import com.zenratro.fragment.FragmentExceptionListener;

public final class CameraExceptionHandler implements FragmentExceptionListener {
    public final DocumentCaptureFragment captureFragment;

    public CameraExceptionHandler(DocumentCaptureFragment captureFragment) {
        this.captureFragment = captureFragment;
    }

    @Override
    public final void onException(DasFragment fragment, Throwable throwable) {
        if (throwable instanceof CameraException)
            this.captureFragment.runOnUiThread(() -> captureFragment.showCameraErrorAlertAsync());
    }
}
