/*
 * Shows the captured document so the user can confirm or reject it, with an information button
 * that explains the picture's quality. loadConfiguration reads texts, colours, icon names and the
 * button width divisor into fields, and it copies the blur and brights flags from the view model.
 * onCreateView then applies those fields to the inflated layout, so it relies on them having been
 * loaded first. A PopupSizeLayoutListener sizes, shows and enables the two buttons after the first
 * layout pass. The confirm and reject listeners broadcast the result and hand over a
 * HideViewsRunnable that clears these views.
 */
package com.talbetro.vddocumentcapture;

import static androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY;
import static androidx.core.text.HtmlCompat.fromHtml;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.zenratro.config.Configuration;
import com.zenratro.config.IllegalColorValueException;
import com.zenratro.config.PropertyNameNotFoundException;
import com.zenratro.display.DisplayUtils;
import com.zenratro.log.Log;
import com.zenratro.util.Util;

import java.io.File;
import java.io.IOException;

/**
 * Fragment to show the configured message while processing and an image of the document to confirm
 * the operation.
 */
public class DocumentCheckFragment extends VDBaseFragment {

    /**
     * Divides the document image's width to give each button's width. For example, a 900 px image
     * with a divisor of 2.5 gives 360 px. A divisor of zero gives Integer.MAX_VALUE after the int
     * cast.
     */
    public float   widthDivisor;

    /**
     * The content panel's bottom margin as the layout defines it, stored once in onCreateView.
     * applyNavBarMargin always adds the bar height to this base, so repeated calls do not pile up.
     */
    public int     bottomMargin;
    /**
     * Colour ints from Configuration.getColor, passed straight to setTextColor and
     * setBackgroundColor or wrapped in a ColorDrawable.
     */
    public int     checkTextColor;
    public int     popupBackgroundColor;
    public int     repeatBackgroundColor;
    public int     repeatTextColor;
    public int     continueBackgroundColor;
    public int     continueTextColor;
    public int     validationBackgroundColor;

    /**
     * Each flag is true unless the configured icon name equals the literal undefined. The drawable
     * is looked up by name only when its flag is true.
     */
    public boolean hasContinueIcon;
    public boolean hasInformationIcon;
    public boolean hasRepeatIcon;

    /**
     * Unlike the other colours, this one stays a String and goes unchanged to the popup builder's
     * textColor.
     */
    public String popupTextColor;
    /**
     * Three alternative popup messages; showInfoPopup chooses one of them from isBlurry and
     * hasBrights.
     */
    public String badQualityInfo;
    public String brightsInfo;
    public String checkText;
    public String continueIcon;
    public String continueText;
    public String informationIcon;
    public String repeatIcon;
    public String repeatText;
    public String userInfo;

    /**
     * Picture quality flags, taken from the view model in loadConfiguration. When both are true,
     * blur wins when the popup text is chosen.
     */
    public boolean isBlurry = false;
    public boolean hasBrights = false;

    /**
     * This view and the ones below stay null until onCreateView runs, yet the runnables and
     * listeners of this screen read them directly.
     */
    public View rootView;
    public ProgressBar loadingProgress = null;
    public ImageView documentImage = null;
    public Button repeatButton = null;
    public Button continueButton = null;
    public ImageButton informationButton = null;
    public TextView confirmationText = null;


    /**
     * Constructor.
     */
    public DocumentCheckFragment() {
        this.addLifecycleListener(new CheckFragmentLifecycleListener(this));
    }

    /**
     * Loads the fragment configuration.
     */
    public final void loadConfiguration() {
        final Configuration configuration = this.getConfiguration();
        // All keys are read inside one try block. The first missing key or bad colour skips every
        // assignment after it, those fields keep their defaults (null, 0 or false), and the error
        // is only logged.
        try {
            this.badQualityInfo = configuration.getString("badqualitypictureinfo");
            this.brightsInfo = configuration.getString("capturebrightsdetectioninfotext");
            this.checkText = configuration.getString("checkdocumenttext");
            this.checkTextColor = configuration.getColor("checkdocumenttextcolor");
            this.continueBackgroundColor = configuration.getColor("continuebuttonbackgroundcolor");
            this.continueIcon = configuration.getString("continuebuttonicon");
            this.continueText = configuration.getString("continuebuttontext");
            this.continueTextColor = configuration.getColor("continuebuttontextcolor");
            // The icon name is read again just to derive the flag. A missing key would already
            // have thrown when continueIcon was assigned.
            this.hasContinueIcon = !configuration.getString("continuebuttonicon").equals("undefined");
            this.hasRepeatIcon = !configuration.getString("repeatbuttonicon").equals("undefined");
            this.popupBackgroundColor = configuration.getColor("popupvalidationbackgroundcolor");
            this.popupTextColor = configuration.getString("popupvalidationtextcolor");
            this.repeatBackgroundColor = configuration.getColor("repeatbuttonbackgroundcolor");
            this.repeatIcon = configuration.getString("repeatbuttonicon");
            this.repeatText = configuration.getString("repeatbuttontext");
            this.repeatTextColor = configuration.getColor("repeatbuttontextcolor");
            this.userInfo = configuration.getString("userinfo");
            this.widthDivisor = configuration.getFloat("validatedocumentbuttonswidthdivisor");
            this.validationBackgroundColor = configuration.getColor("validationbackgroundcolor");
            this.informationIcon = configuration.getString("informationbuttonicon");
            this.hasInformationIcon = !configuration.getString("informationbuttonicon").equals("undefined");
        } catch (IllegalColorValueException | PropertyNameNotFoundException exception) {
            Log.e("DocumentCheckFragment", exception);
        }

        // Obtain quality values
        this.isBlurry = this.viewModel.isBlurry();
        // Like isBlurry, this is read outside the try, so the quality flags are set even when a
        // configuration key failed.
        this.hasBrights = this.viewModel.getHasBrights();
    }

    /**
     * Sets the content panel's bottom margin to the stored base plus the navigation bar height,
     * rounded from DisplayUtils.getSizeInDp. For example, a base of 16 with getSizeInDp returning
     * 48.0 gives 64. The margin is rebuilt from the base each time, so calling this on every
     * configuration change does not accumulate. It needs rootView and bottomMargin, so it works
     * only after onCreateView.
     */
    public final void applyNavBarMargin() {
        Context context = getContext();
        int height = DisplayUtils.getNavBarHeight(DisplayUtils.getDefaultDisplay(context));
        RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams)
                rootView.findViewById(R.id.vd_document_content_panel).getLayoutParams();
        // The left, top and right margins are kept as they are; only the bottom margin is
        // replaced.
        final int leftMargin = marginParams.leftMargin;
        final int topMargin = marginParams.topMargin;
        final int rightMargin = marginParams.rightMargin;
        final int sizeInDp = Math.round(DisplayUtils.getSizeInDp(context, height));
        // This changes the panel's existing params object in place instead of setting new params
        // on the view.
        marginParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin + sizeInDp);
        rootView.invalidate();
    }

    /**
     * The navigation bar can differ after a change such as a rotation, so the margin is rebuilt
     * from the stored base.
     */
    @Override
    public final void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyNavBarMargin();
    }

    /**
     * Most initializations occur here.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Root view creation
        this.rootView = inflater.inflate(R.layout.fragment_ckeck_document, container, false);
        final View fullScreenView = rootView.findViewById(R.id.vd_document_fullScreen);
        final View layoutContentPanel = rootView.findViewById(R.id.vd_document_content_panel);

        // Document background color configuration
        fullScreenView.setBackgroundColor(this.validationBackgroundColor);

        // Reject button
        repeatButton = rootView.findViewById(R.id.vd_document_repeat_button);
        repeatButton.setText(fromHtml(this.repeatText, FROM_HTML_MODE_LEGACY));
        repeatButton.setTextColor(this.repeatTextColor);
        repeatButton.setBackgroundColor(this.repeatBackgroundColor);
        // The button starts disabled. It is enabled further down, and PopupSizeLayoutListener
        // later sizes it, shows it and enables it again.
        repeatButton.setEnabled(false);

        Context context = requireActivity();
        final Resources res = context.getResources();
        if (this.hasRepeatIcon) {
            // getIdentifier returns 0 when no drawable has that name, and a 0 passed to
            // setCompoundDrawablesWithIntrinsicBounds leaves that side without an icon.
            final int idRepeatIcon = res.getIdentifier(this.repeatIcon, "drawable", context.getPackageName());
            repeatButton.setCompoundDrawablesWithIntrinsicBounds(idRepeatIcon, 0, 0, 0);
        }
        repeatButton.setOnClickListener(new RejectDocumentClickListener(this));

        // Confirm button
        continueButton = rootView.findViewById(R.id.vd_document_like_button);
        this.continueButton.setText(fromHtml(this.continueText, FROM_HTML_MODE_LEGACY));
        this.continueButton.setTextColor(this.continueTextColor);
        this.continueButton.setBackgroundColor(this.continueBackgroundColor);
        this.continueButton.setEnabled(false);

        if (this.hasContinueIcon) {
            final int idContinueIcon = res.getIdentifier(this.continueIcon, "drawable", context.getPackageName());
            this.continueButton.setCompoundDrawablesWithIntrinsicBounds(idContinueIcon, 0, 0, 0);
        }
        this.continueButton.setOnClickListener(new ConfirmDocumentClickListener(this));

        // Image configuration
        this.loadingProgress = rootView.findViewById(R.id.vd_document_loading);
        loadingProgress.setVisibility(View.VISIBLE);
        documentImage = rootView.findViewById(R.id.vd_document_document_image);
        documentImage.setAdjustViewBounds(true);
        documentImage.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
        // The image path comes from the view model. A null path, a file that does not exist or a
        // read error each leave the image empty, and the problem is only logged.
        final String fileURI = viewModel.getCheckImagePath();
        if (fileURI != null) {
            File documentImagePath = new File(fileURI);
            try {
                if (documentImagePath.exists()) {
                    byte[] resImgArray = Util.fileToByteArray(documentImagePath);
                    // decodeByteArray returns null for bytes it cannot decode, and
                    // setImageBitmap(null) then leaves the view showing no image.
                    Bitmap bitmapImage = BitmapFactory.decodeByteArray(resImgArray, 0, resImgArray.length);
                    documentImage.setImageBitmap(bitmapImage);
                } else {
                    Log.e("DocumentCheckFragment", "File does not exist.");
                }
            } catch (IOException exception) {
                Log.e("DocumentCheckFragment", exception);
            }
        } else {
            Log.e("DocumentCheckFragment", "File path is empty.");
        }

        if (this.continueButton != null) {
            this.continueButton.setEnabled(true);
            this.repeatButton.setEnabled(true);
        }

        // Extract the bottom margin directly from code which allow us to
        // manage the insets dynamically in responses of orientation changes.
        RelativeLayout.LayoutParams contentPanelParams = (RelativeLayout.LayoutParams) layoutContentPanel.getLayoutParams();
        // This must be read before applyNavBarMargin changes the same params, or the stored base
        // would already include the bar height.
        this.bottomMargin = contentPanelParams.bottomMargin;

        // Compute and apply navbar height only on code to maintain the dynamic margin.
        applyNavBarMargin();

        // Once laid out, size the confirm and reject buttons from the image width, then show and
        // enable them.
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new PopupSizeLayoutListener(this);
        // The listener removes itself on its first call, so the buttons are sized once for each
        // view creation, using the image width measured at that point.
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // Configure text parameters
        this.confirmationText = this.rootView.findViewById(R.id.vd_document_confirmation_text);
        // The check text is rendered as legacy-mode HTML, like the button labels.
        this.confirmationText.setTextColor(this.checkTextColor);
        this.confirmationText.setText(fromHtml(this.checkText, FROM_HTML_MODE_LEGACY));

        // Configure the information button
        this.informationButton = this.rootView.findViewById(R.id.vd_document_information);
        if (this.hasInformationIcon) {
            final int idInformationIcon = res.getIdentifier(this.informationIcon, "drawable", context.getPackageName());
            // If no drawable matches the name, getIdentifier gives 0 and the button shows no image
            // at all, not even the layout's default.
            this.informationButton.setImageResource(idInformationIcon);
        }
        // The lambda keeps the inflater and container from this call so the popup can be built
        // later on each tap.
        this.informationButton.setOnClickListener(v -> showInfoPopup(inflater, container, v));

        return this.rootView;
    }

    /**
     * Builds and shows an information popup centred on the root view. The popup is two thirds of
     * the display width and as tall as its content; for example, a display 1080 px wide gives
     * round(1080 × 0.6667) = 720 px. The text is the bad-quality message if the picture is blurry,
     * otherwise the brights message if brights were found, otherwise the general user info.
     */
    public final void showInfoPopup(LayoutInflater inflater, ViewGroup container, View v) {
        this.popupWindowRegistry.discard();
        FragmentActivity activity = requireActivity();
        // Show the pop-up information about the quality of the picture.
        String text2display;
        if (this.isBlurry) {
            text2display = this.badQualityInfo;
        } else if (this.hasBrights) {
            text2display = this.brightsInfo;
        } else {
            text2display = this.userInfo;
        }

        // The window is focusable and outside-touchable and has a background drawable, so
        // PopupWindow closes it when the user touches outside it.
        PopupWindow popupWindow = this.popupWindowRegistry.createPopupWindowBuilder()
                .context(activity)
                .layoutInflater(inflater)
                .container(container)
                .popupViewId(R.layout.popup_window)
                .popupTextViewId(R.id.vd_document_popup_id)
                .textColor(popupTextColor)
                .message(text2display)
                .focusable(true)
                .verticalScrollbarEnabled(false)
                .backgroundColor(ContextCompat.getColor(activity,
                        R.color.vd_document_transparent))
                .width(Math.round(getDisplaySize().x * 0.6667f))
                .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                .touchable(true)
                .outsideTouchable(true)
                .backgroundDrawable(new ColorDrawable(this.popupBackgroundColor))
                .build();

        // Display the window in the desired location
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(this.rootView, Gravity.CENTER, 0, 0);
        }
    }
}
