package com.talbetro.vddocumentcapture;

/**
 * Receives a capture once its pictures are saved.
 */
public interface DocumentCaptureCallback
{
	void onImageSaved(byte[] imageData, boolean cut);

	void onCaptureComplete();
}
