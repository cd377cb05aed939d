/*
 * Lets detection code ask its host to restart the camera, handing over a camera action.
 */
package com.talbetro.vddocumentcapture;

import com.zenratro.camera.CameraAction;

public interface CaptureHost {
    void restartCamera(CameraAction action);

}
