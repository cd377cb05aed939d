/*
 * Builds a fragment's PopupWindows from a layout resource and keeps each one it builds, so that
 * one discard() call dismisses them all. The caller sets the Builder's fields and calls build().
 * build() inflates the layout, fills the text view with the HTML message, wraps the view in a
 * PopupWindow and adds it to the list that every Builder of this registry shares.
 */
package com.zenratro.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a fragment's popup windows and keeps them, so that discard() dismisses them all.
 */
public final class PopupWindowRegistry {

	/**
	 * Every popup built since the last discard(), in build order, whether or not it was ever
	 * shown.
	 */
	private final List<PopupWindow> popups = new ArrayList<>();

	public Builder createPopupWindowBuilder() {
		return new Builder();
	}

	/**
	 * Dismisses each kept popup, then forgets them all.
	 */
	public void discard() {
		for (PopupWindow popup : popups) {
			popup.dismiss();
		}
		popups.clear();
	}

	/**
	 * A popup showing a layout whose text view holds the message (HTML).
	 */
	public final class Builder {

		private Context context;
		private LayoutInflater inflater;
		private ViewGroup container;
		private int popupViewId;
		private int popupTextViewId;
		private String textColor;
		private String message;
		private boolean focusable;
		private boolean verticalScrollbarEnabled;
		/**
		 * Boxed, so null leaves the layout's own background.
		 */
		private Integer backgroundColor;
		/**
		 * Width and height default to wrapping the popup's content unless set.
		 */
		private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		/**
		 * The popup takes touches unless told otherwise; outside touches are off by default.
		 */
		private boolean touchable = true;
		private boolean outsideTouchable;
		private Drawable backgroundDrawable;

		private Builder() {
		}

		public Builder context(final Context context) {
			this.context = context;
			return this;
		}

		public Builder layoutInflater(final LayoutInflater inflater) {
			this.inflater = inflater;
			return this;
		}

		public Builder container(final ViewGroup container) {
			this.container = container;
			return this;
		}

		/**
		 * The layout of the popup.
		 */
		public Builder popupViewId(final int layoutId) {
			this.popupViewId = layoutId;
			return this;
		}

		public Builder popupTextViewId(final int viewId) {
			this.popupTextViewId = viewId;
			return this;
		}

		/**
		 * A colour as #RRGGBB or #AARRGGBB (or a colour name).
		 */
		public Builder textColor(final String color) {
			this.textColor = color;
			return this;
		}

		public Builder message(final String message) {
			this.message = message;
			return this;
		}

		public Builder focusable(final boolean focusable) {
			this.focusable = focusable;
			return this;
		}

		public Builder verticalScrollbarEnabled(final boolean enabled) {
			this.verticalScrollbarEnabled = enabled;
			return this;
		}

		public Builder backgroundColor(final int color) {
			this.backgroundColor = color;
			return this;
		}

		public Builder width(final int width) {
			this.width = width;
			return this;
		}

		public Builder height(final int height) {
			this.height = height;
			return this;
		}

		public Builder touchable(final boolean touchable) {
			this.touchable = touchable;
			return this;
		}

		public Builder outsideTouchable(final boolean outsideTouchable) {
			this.outsideTouchable = outsideTouchable;
			return this;
		}

		public Builder backgroundDrawable(final Drawable drawable) {
			this.backgroundDrawable = drawable;
			return this;
		}

		public PopupWindow build() {
			// Without an explicit inflater, one is taken from the context, so one of the two must
			// be set.
			final LayoutInflater layoutInflater = inflater != null ? inflater : LayoutInflater.from(context);
			// The container lends its layout parameters to the inflated root without the view
			// being attached to it.
			final View view = layoutInflater.inflate(popupViewId, container, false);
			if (backgroundColor != null) {
				view.setBackgroundColor(backgroundColor);
			}
			// popupTextViewId must name a view in that layout, because the scroll bar setting
			// below is applied to it even when no message or colour is set.
			final TextView text = view.findViewById(popupTextViewId);
			if (message != null) {
				text.setText(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY));
			}
			if (textColor != null) {
				// Color.parseColor throws IllegalArgumentException for a string it cannot read.
				text.setTextColor(Color.parseColor(textColor));
			}
			text.setVerticalScrollBarEnabled(verticalScrollbarEnabled);
			final PopupWindow popup = new PopupWindow(view, width, height, focusable);
			popup.setTouchable(touchable);
			popup.setOutsideTouchable(outsideTouchable);
			// Null unless set.
			popup.setBackgroundDrawable(backgroundDrawable);
			// Kept before it is returned, so discard() reaches it even if it is never shown.
			popups.add(popup);
			return popup;
		}
	}
}
