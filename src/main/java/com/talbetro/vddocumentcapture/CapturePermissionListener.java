/*
 * Logs the outcome of the camera permission request under the CAMERA_PERMISSION tag; neither
 * callback uses its host argument or changes any state.
 */
package com.talbetro.vddocumentcapture;

import com.zenratro.fragment.permission.CapturePermissionAdapter;
import com.zenratro.logger.Logger;
import com.zenratro.logger.VDLogger;

public final class CapturePermissionListener extends CapturePermissionAdapter {
    public CapturePermissionListener() {
    }

    @Override
    public final void onCapturePermissionsDenied(Object host) {
        VDLogger.log(Logger.Tag.CAMERA_PERMISSION,"onRequestPermissionsResult false");
    }

    @Override
    public final void onCapturePermissionsGranted(Object host) {
        VDLogger.log(Logger.Tag.CAMERA_PERMISSION,"true");
    }
}
