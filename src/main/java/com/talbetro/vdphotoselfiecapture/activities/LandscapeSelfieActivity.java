/*
 * Runs the selfie capture with a fixed landscape orientation, the only behaviour this subclass
 * changes.
 */
package com.talbetro.vdphotoselfiecapture.activities;

import com.talbetro.vdphotoselfiecapture.SelfieCaptureActivity;
import com.zenratro.display.DisplayOrientation;

/**
 * The selfie capture held sideways.
 */
public final class LandscapeSelfieActivity extends SelfieCaptureActivity {

    @Override
    public DisplayOrientation getDisplayOrientation() {
        return DisplayOrientation.LANDSCAPE;
    }
}
