package com.talbetro.vddocumentcapture;

/**
 * Finishes the given activity. It is passed as the follow-up step of a broadcast.
 */
public final class FinishActivityRunnable implements Runnable
{
	public final BaseDocumentCaptureActivity activity;

	public FinishActivityRunnable(final BaseDocumentCaptureActivity source)
	{
		this.activity = source;
	}

	@Override
	public final void run()
	{
		this.activity.finish();
	}
}
