/*
 * Builds a fragment's AlertDialogs through a fluent builder and keeps each one it builds, so that
 * one discard() call dismisses them all. The caller gets a Factory, picks a plain or progress
 * Builder, sets its fields and calls build(). build() resolves the theme, parses the HTML texts,
 * creates the dialog and adds it to the list that every Builder of this registry shares.
 */
package com.zenratro.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a fragment's dialogs and keeps them, so that discard() dismisses them all.
 */
public final class DialogRegistry {

	/**
	 * Every dialog built since the last discard(), in build order, whether or not it was ever
	 * shown.
	 */
	private final List<Dialog> dialogs = new ArrayList<>();

	public Factory createAlertDialogBuilder() {
		return new Factory();
	}

	/**
	 * Dismisses each kept dialog, then forgets them all; dialogs built afterwards are kept anew.
	 */
	public void discard() {
		for (Dialog dialog : dialogs) {
			dialog.dismiss();
		}
		dialogs.clear();
	}

	/**
	 * Chooses the kind of dialog to build.
	 */
	public final class Factory {

		public Builder createAlertDialog() {
			return new Builder(false);
		}

		/**
		 * A dialog showing a progress indicator beside its message.
		 */
		public Builder createProgressDialog() {
			return new Builder(true);
		}
	}

	/**
	 * Texts may hold HTML. The theme is the style resource named by themeName or style, else
	 * fallbackThemeId.
	 */
	public final class Builder {

		/**
		 * Fixed by the Factory: true replaces the plain message with a progress bar and a text
		 * view side by side.
		 */
		private final boolean progress;
		private Context context;
		private String style;
		private String themeName;
		/**
		 * Used when neither themeName nor style names an existing style.
		 */
		private int fallbackThemeId;
		private String title;
		private String message;
		private boolean cancelable = true;
		private DialogInterface.OnClickListener positiveListener;
		private String positiveText;
		/**
		 * Boxed, so null means the button keeps the theme's colour.
		 */
		private Integer positiveTextColor;
		private boolean indeterminate;
		private String indeterminateDrawableName;

		private Builder(final boolean progress) {
			this.progress = progress;
		}

		public Builder context(final Context context) {
			this.context = context;
			return this;
		}

		public Builder style(final String style) {
			this.style = style;
			return this;
		}

		public Builder themeName(final String themeName) {
			this.themeName = themeName;
			return this;
		}

		public Builder fallbackThemeId(final int fallbackThemeId) {
			this.fallbackThemeId = fallbackThemeId;
			return this;
		}

		public Builder title(final String title) {
			this.title = title;
			return this;
		}

		public Builder message(final String message) {
			this.message = message;
			return this;
		}

		public Builder cancelable(final boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder positiveButtonClickButtonListener(final DialogInterface.OnClickListener listener) {
			this.positiveListener = listener;
			return this;
		}

		public Builder positiveButtonText(final String text) {
			this.positiveText = text;
			return this;
		}

		public Builder positiveButtonTextColor(final int color) {
			this.positiveTextColor = color;
			return this;
		}

		public Builder indeterminate(final boolean indeterminate) {
			this.indeterminate = indeterminate;
			return this;
		}

		/**
		 * The drawable (by name) the progress indicator animates; an unknown name keeps the
		 * default one.
		 */
		public Builder indeterminateDrawableName(final String name) {
			this.indeterminateDrawableName = name;
			return this;
		}

		/**
		 * A null name gives 0 without a lookup, and Resources.getIdentifier also gives 0 when the
		 * context's package has no such resource, so 0 means not found.
		 */
		private int resourceId(final String name, final String type) {
			return name == null ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
		}

		public Dialog build() {
			// themeName wins over style: with themeName "A" unknown and style "B" an existing
			// style, the dialog gets B's id; with neither found it gets fallbackThemeId.
			int theme = resourceId(themeName, "style");
			if (theme == 0) {
				theme = resourceId(style, "style");
			}
			final AlertDialog.Builder builder = new AlertDialog.Builder(context, theme != 0 ? theme : fallbackThemeId)
					.setCancelable(cancelable);
			if (title != null) {
				builder.setTitle(HtmlCompat.fromHtml(title, HtmlCompat.FROM_HTML_MODE_LEGACY));
			}
			// Parsed once, then used either in the progress view or as the plain message.
			final CharSequence text = message == null ? null : HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY);
			if (progress) {
				final LinearLayout layout = new LinearLayout(context);
				// 24 density-independent pixels converted to pixels and rounded: at density 2.625
				// this is 63.
				final int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);
				layout.setPadding(padding, padding, padding, padding);
				final ProgressBar bar = new ProgressBar(context);
				bar.setIndeterminate(indeterminate);
				final int drawableId = resourceId(indeterminateDrawableName, "drawable");
				if (drawableId != 0) {
					final Drawable drawable = ContextCompat.getDrawable(context, drawableId);
					bar.setIndeterminateDrawable(drawable);
				}
				layout.addView(bar);
				final TextView textView = new TextView(context);
				// Only a left padding, which separates the text from the bar; a null message
				// leaves the text view empty.
				textView.setPadding(padding, 0, 0, 0);
				textView.setText(text);
				layout.addView(textView);
				builder.setView(layout);
			} else if (text != null) {
				builder.setMessage(text);
			}
			if (positiveText != null) {
				builder.setPositiveButton(HtmlCompat.fromHtml(positiveText, HtmlCompat.FROM_HTML_MODE_LEGACY), positiveListener);
			}
			final AlertDialog dialog = builder.create();
			if (positiveTextColor != null) {
				// The colour is applied when the dialog is shown rather than now; the null check
				// skips a dialog that has no positive button.
				dialog.setOnShowListener(shown -> {
					if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
						dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(positiveTextColor);
					}
				});
			}
			// Kept before it is returned, so discard() reaches it even if the caller never shows
			// it.
			dialogs.add(dialog);
			return dialog;
		}
	}
}
