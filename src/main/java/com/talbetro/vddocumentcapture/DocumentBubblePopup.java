/*
 * Builds a bubble popup that shows the configured shutter button message and takes no input. It
 * reads two colours and an HTML message from the configuration and inflates the bubble layout. It
 * paints the text background and the arrow with the same background colour so they match, and
 * sizes the popup to wrap its content.
 */
package com.talbetro.vddocumentcapture;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;

import com.zenratro.config.Configuration;
import com.zenratro.config.IllegalColorValueException;
import com.zenratro.config.PropertyNameNotFoundException;
import com.zenratro.log.Log;

public final class DocumentBubblePopup extends PopupWindow
{
	public DocumentBubblePopup(FragmentActivity activity, Configuration configuration)
	{
		super();
		String shutterButtonMessage = "";
		int backgroundColor = 0;
		int textColor = 0;
		// Lookups after a failing one are skipped. The values not read keep their defaults:
		// colours stay 0 and the message stays empty.
		try
		{
			backgroundColor = configuration.getColor("shutterbuttonmessagebackgroundcolor");
			textColor = configuration.getColor("shutterbuttonmessagetextcolor");
			shutterButtonMessage = configuration.getString("shutterbuttonmessage");
		}
		catch (IllegalColorValueException | PropertyNameNotFoundException exception)
		{
			Log.e("DocumentBubblePopup", exception);
		}

		LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.bubble_popup, null);
		TextView messageText = (TextView) rootView.findViewById(R.id.vd_document_bubble_text);
		messageText.setTextColor(textColor);
		// The arrow colour is reached through three levels: the arrow ImageView's background is a
		// LayerDrawable, its arrow layer is a RotateDrawable, and that wraps a GradientDrawable.
		// The casts require the layout to keep that structure.
		final LayerDrawable bubbleBackground =
				(LayerDrawable) ((ImageView) rootView.findViewById(R.id.vd_document_bubble_arrow)).getBackground();
		final RotateDrawable arrowRotateDrawable =
				(RotateDrawable) bubbleBackground.findDrawableByLayerId(R.id.vd_document_bubble_arrow_drawable);
		final GradientDrawable arrowDrawable = (GradientDrawable) arrowRotateDrawable.getDrawable();
		arrowDrawable.setColor(backgroundColor);
		// The text view's own background is also a GradientDrawable, so the bubble body gets the
		// same colour as the arrow.
		final GradientDrawable background = (GradientDrawable) messageText.getBackground();
		background.setColor(backgroundColor);
		// FROM_HTML_MODE_LEGACY lets the message carry simple HTML tags. If the string lookup was
		// skipped or failed, the message is empty and so is the text.
		messageText.setText(HtmlCompat.fromHtml(shutterButtonMessage, HtmlCompat.FROM_HTML_MODE_LEGACY));
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(false);
		// With touch and focus both disabled, the popup only displays the message and does not
		// react to input.
		setTouchable(false);
		setFocusable(false);
		setBackgroundDrawable(new BitmapDrawable());
		setContentView(rootView);
	}
}
