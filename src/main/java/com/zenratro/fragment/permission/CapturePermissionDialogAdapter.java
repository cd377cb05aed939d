/*
 * Lets a handler of the capture fragment's permission dialog override only the callbacks it needs,
 * leaving the others empty.
 */
package com.zenratro.fragment.permission;

import androidx.appcompat.app.AlertDialog;

/**
 * A CapturePermissionDialogListener whose methods do nothing unless overridden.
 */
public abstract class CapturePermissionDialogAdapter implements CapturePermissionDialogListener {

	@Override
	public void onCapturePermissionsShow(final AlertDialog dialog) {
	}

	@Override
	public void onClickCapturePermissionsAccepted(final AlertDialog dialog) {
	}

	@Override
	public void onClickCapturePermissionsDenied(final AlertDialog dialog) {
	}
}
