/*
 * Runs the selfie capture with a fixed portrait orientation, the only behaviour this subclass
 * changes.
 */
package com.talbetro.vdphotoselfiecapture.activities;

import com.talbetro.vdphotoselfiecapture.SelfieCaptureActivity;
import com.zenratro.display.DisplayOrientation;

/**
 * The selfie capture held upright.
 */
public final class PortraitSelfieActivity extends SelfieCaptureActivity {

    @Override
    public DisplayOrientation getDisplayOrientation() {
        return DisplayOrientation.PORTRAIT;
    }
}
