/*
 * Finishes the tutorial activity given at construction on every broadcast it receives.
 */
package com.talbetro.vddocumentcapture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes its activity when the SDK is stopped.
 */
public final class StopSdkReceiver extends BroadcastReceiver {
	public final BaseDocumentCaptureTutorialActivity activity;

	public StopSdkReceiver(BaseDocumentCaptureTutorialActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Neither the context nor the intent is read, so how the receiver is registered alone
		// decides which broadcasts end the activity.
		this.activity.finish();
	}
}
