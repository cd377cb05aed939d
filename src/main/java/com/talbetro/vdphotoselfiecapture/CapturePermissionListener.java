/*
 * Customizes the camera-permission dialog for the selfie capture fragment. When the dialog is
 * shown, both its buttons take the configured dialog button color. When the user denies the
 * permission, the event is logged and the fragment's capture is closed with a null argument.
 */
package com.talbetro.vdphotoselfiecapture;

import androidx.appcompat.app.AlertDialog;

import com.zenratro.fragment.permission.CapturePermissionDialogAdapter;
import com.zenratro.logger.Logger;
import com.zenratro.logger.VDLogger;

public final class CapturePermissionListener extends CapturePermissionDialogAdapter {
    public final SelfieCaptureFragment fragment;


    public CapturePermissionListener(final SelfieCaptureFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onCapturePermissionsShow(final AlertDialog alertDialog) {
        // The buttons are looked up only when a dialog was passed, so a null dialog leaves nothing
        // to recolor.
        if (alertDialog != null) {
            final int buttonColor = fragment.getResources().getColor(R.color.vd_photo_dialogButton);
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(buttonColor);
        }
    }

    @Override
    public void onClickCapturePermissionsDenied(final AlertDialog alertDialog) {
        VDLogger.log(Logger.Tag.CAMERA_PERMISSION, "permission rationale false");
        fragment.closeCapture(null);
    }
}
