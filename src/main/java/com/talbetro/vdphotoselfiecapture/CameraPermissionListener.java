/*
 * Capture permission listener that only records the result of the permission request in the logger
 * under the camera permission tag, writing "true" on grant and a false result message on denial.
 */
package com.talbetro.vdphotoselfiecapture;

import androidx.annotation.NonNull;

import com.zenratro.fragment.permission.CapturePermissionAdapter;
import com.zenratro.logger.Logger;
import com.zenratro.logger.VDLogger;

public final class CameraPermissionListener extends CapturePermissionAdapter {

    @Override
    public void onCapturePermissionsGranted(@NonNull final Object requester) {
        VDLogger.log(Logger.Tag.CAMERA_PERMISSION, "true");
    }

    @Override
    public void onCapturePermissionDenied(@NonNull final Object requester, @NonNull final String deniedPermission) {
        VDLogger.log(Logger.Tag.CAMERA_PERMISSION, "onRequestPermissionsResult false");
    }
}
