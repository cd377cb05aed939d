package com.talbetro.vddocumentcapture.activities;

import com.talbetro.vddocumentcapture.BaseDocumentCaptureActivity;
import com.zenratro.display.DisplayOrientation;

/**
 * The tutorial, locked to landscape.
 */
public final class LandscapeDocumentCaptureTutorialActivity extends BaseDocumentCaptureActivity {

	@Override
	public DisplayOrientation computeOrientation() {
		return DisplayOrientation.LANDSCAPE;
	}
}
