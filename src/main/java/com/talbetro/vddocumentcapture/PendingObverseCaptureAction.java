/*
 * Deferred camera action that reads the picture and detection result from its
 * FlashCaptureCameraAction and passes them to the host fragment's processObverse as an obverse
 * with flash.
 */
package com.talbetro.vddocumentcapture;

import com.talbetro.vddocumentcapture.other.VDEnums;
import com.zenratro.camera.CameraAction;

public final class PendingObverseCaptureAction implements CameraAction
{
	public final FlashCaptureCameraAction owner;

	public PendingObverseCaptureAction(final FlashCaptureCameraAction source)
	{
		this.owner = source;
	}

	@Override
	public final void execute(final boolean cameraOpened)
	{
		((DocumentCaptureFragment) this.owner.detector.host).processObverse(
				this.owner.picture, this.owner.detectionResult, VDEnums.VDCaptureType.VD_OBVERSE_WITH_FLASH);
	}
}
