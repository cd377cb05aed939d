/*
 * Runnable that fills the controller's hint view with the hint for the current document and side,
 * using the controller's hint background and text colours.
 */
package com.talbetro.vddocumentcapture;

import android.text.Spanned;
import android.view.View;

import androidx.core.text.HtmlCompat;

import com.zenratro.lib.entities.resources.Document;

public final class DocumentHintUpdater implements Runnable
{
	public final DocumentCaptureController view;
	public final String documentType;
	public final boolean reverseSide;

	public DocumentHintUpdater(
			final DocumentCaptureController source, final String document, final boolean reverse)
	{
		this.view = source;
		this.documentType = document;
		this.reverseSide = reverse;
	}

	@Override
	public final void run()
	{
		Spanned helpMessage;
		// Passport is checked first, so a passport always gets passportHint even when reverseSide
		// is true. Other documents get reverseHint or obverseHint by side.
		if (Document.isPassport(this.documentType))
		{
			helpMessage = this.view.passportHint;
		}
		else if (this.reverseSide)
		{
			helpMessage = this.view.reverseHint;
		}
		else
		{
			helpMessage = this.view.obverseHint;
		}

		this.view.hintView.setBackgroundColor(this.view.hintBackgroundColor);

		// toString() keeps only the text of the stored Spanned, and that text is parsed as HTML
		// again here.
		this.view.hintView.setText(
				HtmlCompat.fromHtml(helpMessage.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY));

		this.view.hintView.setTextColor(this.view.hintTextColor);

		this.view.hintView.setVisibility(View.INVISIBLE);
	}
}
