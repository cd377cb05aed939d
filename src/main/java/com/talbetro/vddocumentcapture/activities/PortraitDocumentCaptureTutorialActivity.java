/*
 * Fixes the tutorial to portrait by returning DisplayOrientation.PORTRAIT from computeOrientation.
 */
package com.talbetro.vddocumentcapture.activities;

import com.talbetro.vddocumentcapture.BaseDocumentCaptureTutorialActivity;
import com.zenratro.display.DisplayOrientation;

/**
 * The tutorial, locked to portrait.
 */
public final class PortraitDocumentCaptureTutorialActivity extends BaseDocumentCaptureTutorialActivity {

	@Override
	public DisplayOrientation computeOrientation() {
		// This is a constant, so the result ignores the device's rotation and any setting.
		return DisplayOrientation.PORTRAIT;
	}
}
