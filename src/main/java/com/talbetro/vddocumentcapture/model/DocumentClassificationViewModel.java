package com.talbetro.vddocumentcapture.model;

import androidx.lifecycle.ViewModel;

import com.talbetro.vddocumentcapture.document.DocumentFace;
import com.talbetro.vddocumentcapture.other.VDEnums;
import com.zenratro.display.DisplayOrientation;

import java.util.ArrayList;

/**
 * State of one document capture, shared by the capture activity and its fragments and kept
 * across configuration changes.
 */
public final class DocumentClassificationViewModel extends ViewModel {

	public int screenOrientation;
	public DisplayOrientation displayOrientation = DisplayOrientation.PORTRAIT;
	public boolean blurry;
	public boolean hasBrights;
	public ArrayList<String> documents;
	public VDEnums.VDCaptureType captureType = VDEnums.VDCaptureType.VD_OBVERSE_WITHOUT_FLASH;
	/**
	 * The fragment class the activity shows.
	 */
	public Class<?> currentAction;
	public DocumentFace documentFace = DocumentFace.OBVERSE;
	public boolean shouldCaptureReverse;
	public boolean alreadyFlipped;

	// saved pictures by face, flash and cut; checkImagePath is the one the check screen shows
	public String obversePath;
	public String obverseFlashPath;
	public String reversePath;
	public String reverseFlashPath;
	public String cutObversePath;
	public String cutObverseFlashPath;
	public String cutReversePath;
	public String cutReverseFlashPath;
	public String checkImagePath;

	public void setScreenOrientation(final int screenOrientation) {
		this.screenOrientation = screenOrientation;
	}

	public void setDisplayOrientation(final DisplayOrientation displayOrientation) {
		this.displayOrientation = displayOrientation;
	}

	public boolean isBlurry() {
		return blurry;
	}

	public boolean getHasBrights() {
		return hasBrights;
	}

	public void setDocumentFace(final DocumentFace documentFace) {
		this.documentFace = documentFace;
	}

	public void setShouldCaptureReverse(final boolean shouldCaptureReverse) {
		this.shouldCaptureReverse = shouldCaptureReverse;
	}

	public String getCheckImagePath() {
		return checkImagePath;
	}
}
