/*
 * Fixes the document capture to landscape by returning DisplayOrientation.LANDSCAPE from
 * computeOrientation.
 */
package com.talbetro.vddocumentcapture.activities;

import com.talbetro.vddocumentcapture.DocumentCaptureActivity;
import com.zenratro.display.DisplayOrientation;

/**
 * The document capture, locked to landscape.
 */
public final class LandscapeDocumentClassificationActivity extends DocumentCaptureActivity {

	@Override
	public DisplayOrientation computeOrientation() {
		// This is a constant, so the result ignores the device's rotation and any setting.
		return DisplayOrientation.LANDSCAPE;
	}
}
