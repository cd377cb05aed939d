package com.talbetro.vddocumentcapture.activities;

import com.talbetro.vddocumentcapture.BaseDocumentCaptureActivity;
import com.zenratro.display.DisplayOrientation;

/**
 * The tutorial, locked to portrait.
 */
public final class PortraitDocumentCaptureTutorialActivity extends BaseDocumentCaptureActivity {

	@Override
	public DisplayOrientation computeOrientation() {
		return DisplayOrientation.PORTRAIT;
	}
}
