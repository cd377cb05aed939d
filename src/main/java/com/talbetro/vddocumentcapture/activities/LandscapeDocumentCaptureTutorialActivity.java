/*
 * Fixes the tutorial to landscape by returning DisplayOrientation.LANDSCAPE from
 * computeOrientation.
 */
package com.talbetro.vddocumentcapture.activities;

import com.talbetro.vddocumentcapture.BaseDocumentCaptureTutorialActivity;
import com.zenratro.display.DisplayOrientation;

/**
 * The tutorial, locked to landscape.
 */
public final class LandscapeDocumentCaptureTutorialActivity extends BaseDocumentCaptureTutorialActivity {

	@Override
	public DisplayOrientation computeOrientation() {
		// This is a constant, so the result ignores the device's rotation and any setting.
		return DisplayOrientation.LANDSCAPE;
	}
}
