package com.talbetro.vddocumentcapture;

import com.talbetro.vddocumentcapture.other.VDEnums;
import com.zenratro.camera.CameraAction;
import com.zenratro.camera.picture.Picture;
import com.zenratro.detect.spatial.SpatialDetectionResult;

/**
 * Camera action that processes an obverse captured without flash. Unlike the flash variant, it
 * does not discard the dialog registry afterwards.
 */
public final class ObverseWithoutFlashCameraAction implements CameraAction, Runnable
{
	public final SpatialDetectionResult detectionResult;
	public final Picture picture;
	public final DocumentCaptureFragment controller;

	public ObverseWithoutFlashCameraAction(
			final DocumentCaptureFragment source,
			final Picture photograph,
			final SpatialDetectionResult result)
	{
		this.controller = source;
		this.picture = photograph;
		this.detectionResult = result;
	}

	@Override
	public final void execute(final boolean cameraOpened)
	{
		this.controller.processObverse(
				this.picture, this.detectionResult, VDEnums.VDCaptureType.VD_OBVERSE_WITHOUT_FLASH);
	}

	/**
	 * Run after a layout pass: the camera call has completed.
	 */
	@Override
	public final void run()
	{
		execute(true);
	}
}
