/*
 * Camera action created after a flash frame is saved. It keeps the JPEG picture and its detection
 * result. On execute it discards the host's dialogs, shows progress on the UI thread when
 * showDocument is set, and schedules a PendingObverseCaptureAction that processes the picture as
 * an obverse with flash.
 */
package com.talbetro.vddocumentcapture;

import com.zenratro.camera.CameraAction;
import com.zenratro.camera.picture.Picture;
import com.zenratro.detect.spatial.SpatialDetectionResult;

public final class FlashCaptureCameraAction implements CameraAction
{
	public final DocumentPreviewProcessor detector;
	public final SpatialDetectionResult detectionResult;
	public final Picture picture;

	public FlashCaptureCameraAction(
			final DocumentPreviewProcessor source,
			final Picture photograph,
			final SpatialDetectionResult result)
	{
		this.detector = source;
		this.picture = photograph;
		this.detectionResult = result;
	}

	@Override
	public final void execute(final boolean cameraOpened)
	{
		((DocumentCaptureFragment) this.detector.host).discardDialogs();

		if (this.detector.showDocument)
		{
			final DocumentCaptureFragment fragment = (DocumentCaptureFragment) this.detector.host;

			fragment.runOnUiThread(new ShowProgressRunnable(fragment));
		}

		((DocumentCaptureFragment) this.detector.host).scheduleCapture(new PendingObverseCaptureAction(this));
	}
}
