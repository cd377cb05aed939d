package com.talbetro.vdphotoselfiecapture.activities;

import com.talbetro.vdphotoselfiecapture.SelfieCaptureActivity2;
import com.zenratro.display.DisplayOrientation;

/**
 * The selfie capture held sideways.
 */
public final class LandscapeSelfieActivity extends SelfieCaptureActivity2 {

    @Override
    public DisplayOrientation getDisplayOrientation() {
        return DisplayOrientation.LANDSCAPE;
    }
}
