/*
 * Adapts the camera permission dialog for document capture. When the dialog shows, it colours both
 * buttons. When permission is refused, it broadcasts a finish-fragment intent through the
 * fragment. Accepting needs no extra step here.
 */
package com.talbetro.vddocumentcapture;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;

import androidx.appcompat.app.AlertDialog;

import com.zenratro.fragment.permission.CapturePermissionDialogAdapter;

public final class DocumentPermissionDialogAdapter extends CapturePermissionDialogAdapter
{
	public final DocumentCaptureFragment fragment;

	public DocumentPermissionDialogAdapter(final DocumentCaptureFragment source)
	{
		super();
		this.fragment = source;
	}

	@Override
	public final void onCapturePermissionsShow(final AlertDialog dialog)
	{
		final Resources resources = this.fragment.getResources();

		// The positive and negative buttons share this single resource colour.
		final int color = resources.getColor(R.color.vd_document_dialog_button);

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
	}

	@Override
	public final void onClickCapturePermissionsDenied(final AlertDialog dialog)
	{
		final Intent intent = new Intent("com.zenratro.documentCapture.documentFragment.finishFragment");

		// The intent action and the extra key are the same string, and the extra carries false.
		intent.putExtra("com.zenratro.documentCapture.documentFragment.finishFragment", false);

		fragment.broadcastIntent(intent);
	}

	@Override
	public final void onClickCapturePermissionsAccepted(final AlertDialog dialog)
	{
	}
}
