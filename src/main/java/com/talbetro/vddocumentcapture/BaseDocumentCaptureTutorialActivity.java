/*
 * Hosts the document capture tutorial. The constructor attaches a lifecycle listener that builds
 * the screen and keeps a stop-SDK broadcast receiver registered while the activity is resumed.
 * Pressing back broadcasts that the tutorial ended unfinished, then hands over a runnable that
 * finishes the activity.
 */
package com.talbetro.vddocumentcapture;

import android.content.Intent;

public abstract class BaseDocumentCaptureTutorialActivity extends BaseDocumentActivity
{
	public static final int DEFAULT_CODE = RESULT_CANCELED;
	public StopSdkReceiver stopReceiver;

	public BaseDocumentCaptureTutorialActivity()
	{
		super();
		addActivityLifecycleListener(new TutorialActivityLifecycleListener(this));
	}

	public final void unregisterStopReceiver()
	{
		// stopReceiver is created in onCreated by the lifecycle listener, so it must exist before
		// these two calls register or unregister it.
		unregisterBroadcastReceiver(this.stopReceiver);
	}

	public final void registerStopReceiver()
	{
		registerBroadcastReceiver(this.stopReceiver, "com.zenratro.documentCapture.stopSdk");
	}

	@Override
	public final void onBackPressed()
	{
		super.onBackPressed();

		final Intent intent = new Intent("com.zenratro.documentCapture.documentTutorialFragment.tutorialFinished");

		intent.putExtra("com.zenratro.documentCapture.documentTutorialFragment.tutorialFinished", false);

		broadcastIntent(intent, new FinishActivityRunnable(this));
	}
}
