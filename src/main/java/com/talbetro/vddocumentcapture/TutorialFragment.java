/*
 * Shows a configurable tutorial screen. TutorialFragmentLifecycleListener calls loadConfiguration
 * on creation, which copies texts, colours, asset paths and close button settings from the
 * configuration into fields; onCreateView then builds the layout from those fields. Texts are
 * rendered as HTML, an animated asset is loaded with Glide from the first path that exists, and an
 * optional close button is scaled to a fixed size and placed over the root layout. The continue
 * and close buttons broadcast a finish intent and then end the host activity.
 */
package com.talbetro.vddocumentcapture;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.bumptech.glide.Glide;
import com.zenratro.config.Configuration;
import com.zenratro.config.IllegalColorValueException;
import com.zenratro.config.PropertyNameNotFoundException;
import com.zenratro.log.Log;
import com.zenratro.misc.AssetsInfo;

public class TutorialFragment extends VDBaseFragment {
    /**
     * Primary tutorial animation asset; alternativePath is used only when this one does not exist.
     */
    public String gifPath;
    public String alternativePath;
    /**
     * Texts start empty and colours at 0, so onCreateView still has values when a configuration
     * read fails.
     */
    public String continueButtonText = "";
    public String steps = "";
    public String title = "";
    public int backgroundColor;
    public int titleColor;
    public int stepsColor;
    /**
     * Drawable name of a custom close button image; the value "undefined" means no custom image.
     */
    public String closeButtonImage;

    // Configuration booleans
    public boolean closeButtonImageSet;
    public boolean closeButtonEnabled;

    public int continueButtonColor;
    public int continueButtonTextColor;

    public TutorialFragment() {
        super();
        // Registered in the constructor so the listener sees the fragment's creation and loads the
        // configuration then.
        this.addLifecycleListener(new TutorialFragmentLifecycleListener(this));
    }

    public final void loadConfiguration() {
        Configuration configuration = getConfiguration();
        // A missing property or bad colour stops the remaining reads. Fields after it keep their
        // defaults: null paths, empty texts and 0 colours.
        try {
            this.closeButtonImage = configuration.getString("closebuttonimage");
            this.closeButtonEnabled = configuration.getBoolean("closebutton");
            // Any value except "undefined", in any letter case, marks a custom image as set.
            this.closeButtonImageSet = !configuration.getString("closebuttonimage").equalsIgnoreCase("undefined");
            this.backgroundColor = configuration.getColor("tutorialbackgroundcolor");
            this.alternativePath = configuration.getString("tutorialalternativepath");
            this.gifPath = configuration.getString("tutorialgifpath");
            this.stepsColor = configuration.getColor("tutorialtextcolor");
            this.continueButtonColor = configuration.getColor("tutorialcontinuebuttoncolor");
            this.continueButtonText = configuration.getString("tutorialcontinuebuttontext");
            this.continueButtonTextColor = configuration.getColor("tutorialcontinuebuttontextcolor");
            this.steps = configuration.getString("tutorialtext");
            this.title = configuration.getString("tutorialtitle");
            this.titleColor = configuration.getColor("tutorialtitlecolor");
        } catch (IllegalColorValueException | PropertyNameNotFoundException e) {
            // The exception is only logged, so the fragment still shows with whatever was read
            // before it.
            Log.e("TutorialFragment", e);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_document_capture_tutorial, container, false);
        // Set background color
        layoutView.setBackgroundColor(this.backgroundColor);
        // Set title and title color
        TextView titleView = layoutView.findViewById(R.id.vd_document_tutorial_title);
        // Flags 0 is legacy mode, so simple HTML tags in the configured title are rendered.
        titleView.setText(HtmlCompat.fromHtml(this.title, 0));
        titleView.setTextColor(this.titleColor);
        // Load gif
        ImageView gifView = layoutView.findViewById(R.id.vd_document_document_gif);
        Resources resources = getResources();
        AssetsInfo gifInfo = new AssetsInfo(this.gifPath);
        AssetsInfo alternativePathInfo = new AssetsInfo(this.alternativePath);
        boolean gifOk = gifInfo.exists(resources);
        boolean alternativePathOk = alternativePathInfo.exists(resources);
        // For example, if only the alternative asset exists it is shown; if both exist the primary
        // one wins; if neither exists the view is hidden.
        if (gifOk || alternativePathOk) {
            AssetsInfo finalGif = !gifOk ? alternativePathInfo : gifInfo;
            // Colour 0 is transparent, removing the view's background behind the image.
            gifView.setBackgroundColor(0);
            // Load GIF
            Glide.with(this.requireActivity()).load(finalGif.getFullPath()).into(gifView);
        } else {
            gifView.setVisibility(View.GONE);
        }
        // Set text and text color
        TextView textView = layoutView.findViewById(R.id.vd_document_document_steps);
        textView.setText(HtmlCompat.fromHtml(this.steps, 0));
        textView.setTextColor(this.stepsColor);
        // Set button behavior
        Button buttonView = layoutView.findViewById(R.id.vd_document_document_continue_button);
        buttonView.setText(HtmlCompat.fromHtml(this.continueButtonText, 0));
        buttonView.setOnClickListener(new TutorialContinueClickListener(this));
        buttonView.setBackgroundColor(this.continueButtonColor);
        buttonView.setTextColor(this.continueButtonTextColor);
        // Add a bottom margin when the navigation bar is shown
        Resources systemResources = getResources();
        // The platform resource is looked up by name; 0 means it was not found, and then no margin
        // is added.
        int id = systemResources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0 && systemResources.getBoolean(id)) {
            LinearLayout linearView = layoutView.findViewById(R.id.vd_document_second_linear);
            // 50 dp is converted to pixels for the current density, e.g. 150 px at a density of 3.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, this.getResources().getDisplayMetrics());
            ((ViewGroup.MarginLayoutParams) linearView.getLayoutParams()).setMargins(0, 0, 0, margin);
        }
        // Close button
        if (this.closeButtonEnabled) {
            ImageButton closeButton = new ImageButton(this.getActivity());
            Context context = this.getActivity();
            Resources res = context.getResources();
            int finalButtonSize = res.getDimensionPixelSize(R.dimen.vd_document_close_button_size);
            closeButton.setLayoutParams(new RelativeLayout.LayoutParams(finalButtonSize, finalButtonSize));
            // A custom image is resolved by name among the app's drawables. Otherwise, or when no
            // drawable has that name, the bundled close button drawable is used.
            int imageId = this.closeButtonImageSet ? res.getIdentifier(this.closeButtonImage, "drawable", context.getPackageName()) : 0;
            Bitmap bitmap = BitmapFactory.decodeResource(res, imageId != 0 ? imageId : R.drawable.vd_document_closebutton);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int newWidth = closeButton.getLayoutParams().width;
            int newHeight = closeButton.getLayoutParams().height;
            Matrix matrix = new Matrix();
            // Each axis is scaled separately to the button's size, e.g. a 96 by 96 image in a 48
            // px button gives 0.5 on both, so the aspect ratio may change.
            matrix.postScale((float) newWidth / (float) width, (float) newHeight / (float) height);
            Bitmap finalCloseButton = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            closeButton.setBackgroundColor(0);
            closeButton.setImageBitmap(finalCloseButton);
            // The button is offset by a fifth of its size from the top-left corner, e.g. 9.6 px
            // for a 48 px button.
            float padding = (float) (finalButtonSize * 0.2);
            closeButton.setX(padding);
            closeButton.setY(padding);
            // The button is added to the root view, which the cast below requires to be a
            // RelativeLayout.
            closeButton.setOnClickListener(new TutorialCloseClickListener(this));
            ((RelativeLayout) layoutView).addView(closeButton);
        }

        return layoutView;
    }
}
