package com.talbetro.vddocumentcapture;

import android.view.View;

public final class VisibilityCheckTask implements Runnable {
    public final DocumentCaptureFragment activity;
    public final int level;

    public VisibilityCheckTask(DocumentCaptureFragment activity, int level) {
        this.activity = activity;
        this.level = level;
    }

    public final void run() {
        if (this.activity.getCaptureState().enabled) {
            boolean ready = this.activity.ready.get();
            // The shutter appears when level drops below 25 and hides above 80. Between 25 and 80
            // the current visibility is kept, which prevents flicker.
            if (ready && activity.shutterButton.getVisibility() == View.GONE && level < 25) {
                activity.captureMessages.reset();
                if (activity.popupEnabled) {
                    activity.runOnUiThread(new ShowPopupRunnable(activity));
                }
                activity.shutterButton.setVisibility(View.VISIBLE);
            }
            if (ready && activity.shutterButton.getVisibility() == View.VISIBLE && level > 80) {
                activity.hideShutterButton();
            }
        }
    }
}
