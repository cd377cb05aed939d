package com.talbetro.vddocumentcapture;

import com.talbetro.vddocumentcapture.other.VDEnums;
import com.zenratro.camera.CameraAction;
import com.zenratro.camera.picture.Picture;
import com.zenratro.detect.spatial.SpatialDetectionResult;

/**
 * Camera action that processes a flash obverse capture once the camera call completes.
 */
public final class ObverseWithFlashCameraAction implements CameraAction, Runnable
{
	public final SpatialDetectionResult detectionResult;
	public final Picture picture;
	public final DocumentCaptureFragment controller;

	public ObverseWithFlashCameraAction(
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
				this.picture, this.detectionResult, VDEnums.VDCaptureType.VD_OBVERSE_WITH_FLASH);

		// The dialog registry is discarded only after processObverse returns, so the obverse is
		// handled first.
		DocumentCaptureFragment.getDialogRegistry(this.controller).discard();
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
