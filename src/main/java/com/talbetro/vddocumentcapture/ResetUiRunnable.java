/*
 * Runnable that, when run, posts a ShowProgressRunnable to the controller's UI thread instead of
 * updating views itself.
 */
package com.talbetro.vddocumentcapture;

public final class ResetUiRunnable implements Runnable
{
	public final DocumentCaptureFragment controller;

	public ResetUiRunnable(final DocumentCaptureFragment source)
	{
		this.controller = source;
	}

	@Override
	public final void run()
	{
		this.controller.runOnUiThread(new ShowProgressRunnable(this.controller));
	}
}
