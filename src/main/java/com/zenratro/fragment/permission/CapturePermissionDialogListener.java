package com.zenratro.fragment.permission;

import androidx.appcompat.app.AlertDialog;

/**
 * The dialog a capture fragment shows when its permissions were denied: accepting asks again,
 * denying gives up.
 */
public interface CapturePermissionDialogListener {

	void onCapturePermissionsShow(AlertDialog dialog);

	void onClickCapturePermissionsAccepted(AlertDialog dialog);

	void onClickCapturePermissionsDenied(AlertDialog dialog);
}
