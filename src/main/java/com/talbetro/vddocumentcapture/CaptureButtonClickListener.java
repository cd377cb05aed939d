/*
 * Handles a tap on the manual capture button: it logs that the button was used, hides this button
 * and the shutter button, then asks the screen to capture an image. Only while the screen is
 * searching the obverse without flash does it also mark the capture as made by button and the
 * popup as showing.
 */
package com.talbetro.vddocumentcapture;

import android.view.View;
import android.widget.Button;

import com.zenratro.logger.Logger;
import com.zenratro.logger.VDLogger;

public final class CaptureButtonClickListener implements View.OnClickListener {

    public final DocumentCaptureFragment screen;

    public final Button button;

    public CaptureButtonClickListener(DocumentCaptureFragment screen,
                                      Button button) {
        this.screen = screen;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        VDLogger.log(Logger.Tag.DOCUMENT_CAPTURED_WITH_BUTTON, "true");
        if (this.screen.getCaptureState() == CaptureState.SEARCHING_OBVERSE_WITHOUT_FLASH) {
            this.screen.capturedWithButton = true;
            this.screen.popupShowing = true;
        }
        this.button.setVisibility(View.GONE);
        this.screen.hideShutterButton();

        this.screen.captureImage();
    }
}
