/*
 * Prepares capture of the reverse side. It posts the hiding of the progress view, clears and hides
 * the current hint, applies the pending hint, and schedules the next capture.
 */
package com.talbetro.vddocumentcapture;

import android.view.View;

import com.talbetro.vddocumentcapture.document.DocumentFace;

public final class ReverseFaceStarter implements Runnable
{
	public final DocumentCaptureFragment controller;

	public ReverseFaceStarter(final DocumentCaptureFragment source)
	{
		controller = source;
	}

	@Override
	public final void run()
	{
		this.controller.runOnUiThread(new HideProgressRunnable(this.controller));

		final DocumentCaptureController captureMessages = this.controller.captureMessages;
		captureMessages.hintView.setVisibility(View.INVISIBLE);
		captureMessages.hintView.setText("");

		this.controller.captureMessages.setPendingHint(this.controller.pendingHint);

		// A reverse-side hint is set only when exactly one document is expected; with several
		// documents or none, the hint stays empty.
		if (this.controller.documents.size() == 1)
		{
			this.controller.captureMessages
					.setHint(this.controller.documents.first(), DocumentFace.REVERSE, this.controller.referenceRegion,
							this.controller.getResourcesDatabase());
		}

		this.controller.scheduleNextCapture();
	}
}
