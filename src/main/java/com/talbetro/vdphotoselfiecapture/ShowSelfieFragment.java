/*
 * Review screen that shows the captured selfie with continue and repeat buttons and a help popup.
 * loadConfiguration fills the text, color and icon fields and the liveness flag, and onCreateView
 * builds the views from those fields, so views built before configuration is loaded get the
 * defaults. The image comes from the view model's cropped path if that file exists, otherwise from
 * the uncropped one, and frame images are used when liveness is on. The help popup is a WebView of
 * the configured user info, wired to click and touch listeners that receive this fragment.
 */
package com.talbetro.vdphotoselfiecapture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.talbetro.vdphotoselfiecapture.config.VDPhotoSelfieConfiguration;
import com.talbetro.vdphotoselfiecapture.model.VDPhotoSelfieViewModel;
import com.zenratro.config.IllegalColorValueException;
import com.zenratro.config.PropertyNameNotFoundException;
import com.zenratro.fragment.DasFragment;
import com.zenratro.log.Log;
import com.zenratro.util.Util;

import java.io.File;
import java.io.IOException;

public class ShowSelfieFragment
        extends DasFragment<VDPhotoSelfieConfiguration, VDPhotoSelfieViewModel> {

    /**
     * Passed to HtmlCompat.fromHtml.
     */
    public static final int DEFAULT_FLAG              = HtmlCompat.FROM_HTML_MODE_LEGACY;

    /**
     * Empty until loadConfiguration reads it, and it stays empty if an earlier read in that method
     * fails.
     */
    public String checkText = "";
    public int checkTextColor;
    public int checkBackgroundColor;
    /**
     * True when either selfie-alive mode is configured, which switches the displayed image to the
     * frame captures.
     */
    public boolean isAlive;
    public View rootView;
    public PopupWindow popupWindow;
    public String continueText = "";
    public int continueTextColor;
    public int continueBackgroundColor;
    public String continueIcon;
    /**
     * False when the configured continuebuttonicon value is the literal "undefined", in which case
     * no drawable is added to the positive button.
     */
    public boolean hasContinueIcon;
    public boolean hasRepeatIcon;
    public String repeatText = "";
    public int repeatTextColor;
    public int repeatBackgroundColor;
    public String repeatIcon;
    /**
     * Kept as a string rather than an int color because it is inserted into the popup's CSS as it
     * is.
     */
    public String popupTextColor;
    public int popupBackgroundColor;
    public String userInfo;
    public Button positiveButton;
    public Button negativeButton;


    {
        addLifecycleListener(new ShowSelfieFragmentLifecycle(this));
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater,
                                   final ViewGroup container,
                                   final Bundle savedInstanceState) {

        rootView = layoutInflater.inflate(R.layout.activity_show_selfie, container, false);
        // The fields hold whatever loadConfiguration read, and a color left at 0 is fully
        // transparent.
        rootView.setBackgroundColor(checkBackgroundColor);

        // Use the frame images instead of the full images when liveness is enabled
        String path = viewModel.getFullImagePath();
        String croppedPath = viewModel.getCroppedFullImagePath();
        if (isAlive) {
            path = viewModel.getFrameImagePath();
            croppedPath = viewModel.getCroppedFrameImagePath();
        }

        // For example, with liveness on and no cropped frame file, the uncropped frame file is
        // shown instead.
        File resultFile = new File(croppedPath);
        if (!resultFile.exists()) {
            resultFile = new File(path);
        }
        try {
            byte[] picture = Util.fileToByteArray(resultFile);
            Bitmap pictureBitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);

            ImageView imageView = rootView.findViewById(R.id.vd_photo_image);
            imageView.setImageBitmap(pictureBitmap);
        } catch (final IOException e) {
            // If the read fails, the image view keeps whatever the layout gives it, and the rest
            // of the screen is still built.
            Log.e("ShowSelfieFragment", e);
        }

        positiveButton = rootView.findViewById(R.id.vd_photo_positive_button);
        positiveButton.setText(HtmlCompat.fromHtml(continueText, DEFAULT_FLAG));
        positiveButton.setTextColor(continueTextColor);
        positiveButton.setBackgroundColor(continueBackgroundColor);
        if (hasContinueIcon) {
            // The icon is looked up by drawable name in the host app's package; an unknown name
            // yields 0, which sets no drawable.
            int imageResource = getResources().getIdentifier(continueIcon, "drawable", getActivity().getPackageName());
            positiveButton.setCompoundDrawablesWithIntrinsicBounds(imageResource, 0, 0, 0);
        }
        positiveButton.setOnClickListener(new ContinueButtonClickListener(this));

        negativeButton = rootView.findViewById(R.id.vd_photo_negative_button);
        negativeButton.setText(HtmlCompat.fromHtml(repeatText, DEFAULT_FLAG));
        negativeButton.setTextColor(repeatTextColor);
        negativeButton.setBackgroundColor(repeatBackgroundColor);
        if (hasRepeatIcon) {
            int imageResource = getResources().getIdentifier(this.repeatIcon, "drawable", getActivity().getPackageName());
            negativeButton.setCompoundDrawablesWithIntrinsicBounds(imageResource, 0, 0, 0);
        }
        negativeButton.setOnClickListener(new RepeatButtonClickListener(this));

        TextView textResultView = rootView.findViewById(R.id.vd_photo_check_selfie_text);
        textResultView.setText(HtmlCompat.fromHtml(checkText, DEFAULT_FLAG));
        textResultView.setTextColor(checkTextColor);

        View popupView = layoutInflater.inflate(R.layout.vd_photo_popup_window, container, false);
        popupView.setOnTouchListener(new ShowSelfieTouchListener(this));

        WebView webView = popupView.findViewById(R.id.vd_photo_popup);
        // The configured text color and user info are inserted into the page markup without
        // escaping, so userinfo can carry its own HTML.
        String html = "<string name=\"help\">\n" +
                "<html>\n" +
                " <head></head>\n" +
                " <body style=\"text-align:justify;" +
                "color:" + popupTextColor + ";" +
                "font-size:20px;" +
                "background-color:transparent;" +
                "margin-left:30px;" +
                "margin-right:30px;" +
                "margin-top:20px;" +
                "margin-bottom:20px;\">\n" +
                userInfo + "\n" +
                " </body>\n" +
                "</html>\n" +
                "</string>";

        // The page is passed to loadData Base64-encoded to match the "base64" encoding argument.
        // The transparent body lets the WebView background color set below show through.
        String encodedHtml = Base64.encodeToString(html.getBytes(), Base64.NO_PADDING);
        webView.setVerticalScrollBarEnabled(false);
        webView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
        webView.setBackgroundColor(popupBackgroundColor);

        // The last argument makes the popup focusable, so it receives key events such as back
        // while it is shown.
        popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );

        ImageButton helpButton = rootView.findViewById(R.id.vd_photo_information);
        helpButton.setOnClickListener(new ShowSelfieStartClickListener(this));

        return rootView;
    }

    @Override
    public final Class getConfigurationClass() {
        return VDPhotoSelfieConfiguration.class;
    }

    @Override
    public final Class getViewModelClass() {
        return VDPhotoSelfieViewModel.class;
    }

    /**
     * The first missing key or bad color aborts the remaining reads. The fields that follow keep
     * their defaults: empty texts, null, 0 or false.
     */
    public final void loadConfiguration() {
        VDPhotoSelfieConfiguration configuration = this.getConfiguration();

        try {
            // Colors come back as ints ready for setBackgroundColor and setTextColor. A value that
            // is not a valid color throws IllegalColorValueException and ends the remaining reads.
            checkBackgroundColor = configuration.getColor("checkselfiebackgroundcolor");
            checkText = configuration.getString("checkselfietext");
            checkTextColor = configuration.getColor("checkselfietextcolor");
            continueBackgroundColor = configuration.getColor("continuebuttonbackgroundcolor");
            continueIcon = configuration.getString("continuebuttonicon");
            continueText = configuration.getString("continuebuttontext");
            continueTextColor = configuration.getColor("continuebuttontextcolor");
            hasContinueIcon = !configuration.getString("continuebuttonicon").equals("undefined");
            hasRepeatIcon = !configuration.getString("repeatbuttonicon").equals("undefined");
            popupBackgroundColor = configuration.getColor("popupvalidationbackgroundcolor");
            popupTextColor = configuration.getString("popupvalidationtextcolor");
            repeatBackgroundColor = configuration.getColor("repeatbuttonbackgroundcolor");
            repeatIcon = configuration.getString("repeatbuttonicon");
            repeatText = configuration.getString("repeatbuttontext");
            repeatTextColor = configuration.getColor("repeatbuttontextcolor");
            userInfo = configuration.getString("userinfo");
            // Liveness is read last, so any failed read above leaves it false, and the full images
            // are shown.
            isAlive = configuration.isSelfieAlive() || configuration.isSelfieAlivePro();
        } catch (final PropertyNameNotFoundException | IllegalColorValueException e) {
            Log.e("ShowSelfieFragment", e);
        }
    }
}
