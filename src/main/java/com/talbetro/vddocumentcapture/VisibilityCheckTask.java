/*
 * Shows or hides the capture fragment's shutter button based on a level reading, acting only while
 * capture is enabled and the fragment reports ready.
 */
package com.talbetro.vddocumentcapture;

import android.view.View;

public final class VisibilityCheckTask implements Runnable {
    public final DocumentCaptureFragment fragment;
    public final int level;

    public VisibilityCheckTask(DocumentCaptureFragment fragment, int level) {
        this.fragment = fragment;
        this.level = level;
    }

    public final void run() {
        if (this.fragment.getCaptureState().enabled) {
            boolean ready = this.fragment.ready.get();
            // Levels from 25 to 80 change nothing, so a level of 50 keeps the button as it is;
            // below 25 it appears, and above 80 it hides.
            if (ready && fragment.shutterButton.getVisibility() == View.GONE && level < 25) {
                fragment.captureMessages.reset();
                if (fragment.popupEnabled) {
                    fragment.runOnUiThread(new ShowPopupRunnable(fragment));
                }
                fragment.shutterButton.setVisibility(View.VISIBLE);
            }
            if (ready && fragment.shutterButton.getVisibility() == View.VISIBLE && level > 80) {
                fragment.hideShutterButton();
            }
        }
    }
}
