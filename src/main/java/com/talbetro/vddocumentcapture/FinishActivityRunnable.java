/*
 * Runnable that finishes the given tutorial activity. onBackPressed passes it along with the
 * tutorial-finished broadcast.
 */
package com.talbetro.vddocumentcapture;

public final class FinishActivityRunnable implements Runnable
{
	public final BaseDocumentCaptureTutorialActivity activity;

	public FinishActivityRunnable(final BaseDocumentCaptureTutorialActivity source)
	{
		this.activity = source;
	}

	@Override
	public final void run()
	{
		this.activity.finish();
	}
}
