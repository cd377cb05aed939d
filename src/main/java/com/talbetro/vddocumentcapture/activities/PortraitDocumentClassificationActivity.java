/*
 * Fixes the document capture to portrait by returning DisplayOrientation.PORTRAIT from
 * computeOrientation.
 */
package com.talbetro.vddocumentcapture.activities;

import com.talbetro.vddocumentcapture.DocumentCaptureActivity;
import com.zenratro.display.DisplayOrientation;

/**
 * The document capture, locked to portrait.
 */
public final class PortraitDocumentClassificationActivity extends DocumentCaptureActivity {

	@Override
	public DisplayOrientation computeOrientation() {
		// This is a constant, so the result ignores the device's rotation and any setting.
		return DisplayOrientation.PORTRAIT;
	}
}
