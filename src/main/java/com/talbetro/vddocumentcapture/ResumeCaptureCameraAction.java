/*
 * Camera action that resumes detection once it is executed.
 */
package com.talbetro.vddocumentcapture;

import com.zenratro.camera.CameraAction;

public final class ResumeCaptureCameraAction implements CameraAction
{
	public final DocumentCaptureFragment controller;

	public ResumeCaptureCameraAction(final DocumentCaptureFragment source)
	{
		this.controller = source;
	}

	@Override
	public final void execute(final boolean cameraOpened)
	{
		// The resume request flag is set before resume() is called, regardless of cameraOpened.
		this.controller.detectionController.resumeRequested.set(true);

		this.controller.detectionController.resume();
	}
}
