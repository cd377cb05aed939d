package com.zenratro.fragment.permission;

/**
 * Outcome of a capture fragment's permission request; every method does nothing unless
 * overridden. The source is the fragment that asked.
 */
public abstract class CapturePermissionAdapter {

	public void onCapturePermissionsGranted(Object source) {
	}

	/**
	 * At least one permission was denied; onCapturePermissionDenied follows for each.
	 */
	public void onCapturePermissionsDenied(Object source) {
	}

	public void onCapturePermissionDenied(Object source, String permission) {
	}
}
