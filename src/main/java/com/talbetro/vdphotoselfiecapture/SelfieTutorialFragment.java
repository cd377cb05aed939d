/*
 * Builds the selfie tutorial screen. loadConfiguration copies texts, colours and flags from the
 * configuration into public fields, and onCreateView turns them into two or three pager pages, the
 * page-indicator dots, the continue button and an optional scaled close button. The listener
 * classes reach back into this fragment: the page buttons move viewPager, and the continue and
 * close buttons call broadcastIntent. populatePageIndicators needs pointsLayout and adapter, so it
 * can only run after onCreateView has assigned them.
 */
package com.talbetro.vdphotoselfiecapture;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.viewpager.widget.ViewPager;

import com.talbetro.vdphotoselfiecapture.config.VDPhotoSelfieConfiguration;
import com.talbetro.vdphotoselfiecapture.model.VDPhotoSelfieViewModel;
import com.zenratro.config.Configuration;
import com.zenratro.config.IllegalColorValueException;
import com.zenratro.config.PropertyNameNotFoundException;
import com.zenratro.display.DisplayOrientation;
import com.zenratro.fragment.DasFragment;
import com.zenratro.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Tutorial pager shown before the selfie capture. onCreateView reads the fields filled by
 * loadConfiguration. If that has not run, they keep their defaults: empty texts, 0 colours and
 * false flags.
 */
public class SelfieTutorialFragment extends DasFragment<VDPhotoSelfieConfiguration, VDPhotoSelfieViewModel> {
    public String description1 = "";
    public String description2 = "";
    public String ngasDescription3 = "";
    public String smileDescription3 = "";
    public String step1Title = "";
    public String step2Title = "";
    public String ngasStep3Title = "";
    public String smileStep3Title = "";
    public String generalTitle = "";
    public String continueButtonText = "";
    /**
     * Colour fields hold ARGB ints from the configuration; at their default of 0 they draw fully
     * transparent.
     */
    public int backgroundColor;
    public int currentPointColor;
    public int continueTextColor;
    public int gradientStartColor;
    public int gradientEndColor;
    public int generalTitleColor;
    public boolean logoVisible;
    /**
     * Implies livePhoto, since loadConfiguration sets it only when livePhoto is true. It chooses
     * the third page ahead of livePhoto.
     */
    public boolean ngasLivePhoto;
    public boolean livePhoto;
    /**
     * Stays null unless onCreateView ran with closeButtonEnabled set.
     */
    public ImageButton closeButton = null;
    public boolean closeButtonEnabled;
    public String closeButtonImageName;
    /**
     * True when the configured image name is anything other than "undefined".
     */
    public boolean closeButtonImageCustom;
    /**
     * Chooses the display axis that sizes the close button: height in landscape, width otherwise.
     */
    public boolean landscape = false;
    public LinearLayout pointsLayout;
    public ViewPager viewPager;
    public TutorialPagerAdapter adapter;
    public final TutorialPageChangeListener pageListener = new TutorialPageChangeListener(this);

    /**
     * Used both as the first page index for the indicators and as the HTML flag, where 0 equals
     * FROM_HTML_MODE_LEGACY.
     */
    public static final int DEFAULT_VALUE = 0;

    public SelfieTutorialFragment() {
        addLifecycleListener(new FragmentLifecycleListener(this));
    }

    /**
     * Rebuilds the dots from scratch: one small gray dot per adapter item, then the dot at
     * position is swapped to the larger tinted one. position must be below the item count, since
     * it indexes the list. With no items, nothing is highlighted.
     */
    public final void populatePageIndicators(int position) {
        ArrayList<View> indicators = new ArrayList<>();
        pointsLayout.removeAllViews();

        final Resources resources = getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        // Converts dp to px and truncates: at density 2.0 the dots are 16 and 28 px, and at 1.5
        // they are 12 and 21 px.
        int pointSmallDimensionPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, displayMetrics);
        int pointBigDimensionPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, displayMetrics);

        Drawable grayIndicator = resources.getDrawable(R.drawable.vd_photo_slide_circle);
        int pointOffColor = resources.getColor(R.color.vd_photo_gray_tutorial_points_color);
        grayIndicator.setColorFilter(pointOffColor, PorterDuff.Mode.SRC_IN);

        // A second drawable is loaded so the selected tint is set on a different object from the
        // gray one.
        Drawable selectedIndicator = resources.getDrawable(R.drawable.vd_photo_slide_circle);
        selectedIndicator.setColorFilter(currentPointColor, PorterDuff.Mode.SRC_IN);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pointSmallDimensionPx, pointSmallDimensionPx);
        LinearLayout.LayoutParams paramsBig = new LinearLayout.LayoutParams(pointBigDimensionPx, pointBigDimensionPx);
        // Margins are raw pixels, not dp, so the gap does not scale with density.
        params.setMargins(4, 4, 4, 4);
        paramsBig.setMargins(4, 4, 4, 4);

        // Each dot gets its own View, but all gray dots share one Drawable and one LayoutParams
        // object.
        for(int i = 0; i < adapter.items.size(); i++) {
            indicators.add(new View(getContext()));
            indicators.get(i).setBackground(grayIndicator);
            indicators.get(i).setLayoutParams(params);
            // add the indicator to the layout
            pointsLayout.addView(indicators.get(i));
        }

        if(!indicators.isEmpty()){
            indicators.get(position).setBackground(selectedIndicator);
            indicators.get(position).setLayoutParams(paramsBig);
        }
    }

    @Override
    public Class getConfigurationClass() {
        return VDPhotoSelfieConfiguration.class;
    }

    @Override
    public Class getViewModelClass() {
        return VDPhotoSelfieViewModel.class;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selfie_tutorial, container, false);
        view.setBackgroundColor(backgroundColor);

        // Configuration
        final Configuration configuration = getConfiguration();
        final List<TutorialPage> pages = new ArrayList<>();

        // Creating the Tutorial pages.
        pages.add(new TutorialPage(R.drawable.vd_photo_tutorial1, step1Title, description1));
        pages.add(new TutorialPage(R.drawable.vd_photo_tutorial2, step2Title, description2));
        // Only one third page is added. The ngas page wins, the smile page is used for a plain
        // live photo, and otherwise the tutorial has two pages.
        if (ngasLivePhoto) {
            pages.add(new TutorialPage(R.drawable.vd_photo_tutorial3_ngas, ngasStep3Title, ngasDescription3));
        } else if (livePhoto) {
            pages.add(new TutorialPage(R.drawable.vd_photo_tutorial3_smile, smileStep3Title, smileDescription3));
        }

        // Creating the adapter.
        adapter = new TutorialPagerAdapter(pages, this.getContext(), configuration);

        // Displaying the logo.
        if(!logoVisible) {
            view.findViewById(R.id.vd_photo_zenratro_logo).setVisibility(View.INVISIBLE);
        }

        // Displaying the bubble indicator.
        pointsLayout = view.findViewById(R.id.linearPoints);

        // Creating and configuring the viewPager.
        viewPager = view.findViewById(R.id.vd_photo_tutorial_view_pager);
        // The adapter must be set before populatePageIndicators, which counts its items.
        viewPager.setAdapter(adapter);

        // Displaying the initial bubble as big.
        populatePageIndicators(DEFAULT_VALUE);
        viewPager.addOnPageChangeListener(pageListener);

        // Creating the listeners.
        adapter.nextClickListener = new NextPageClickListener(this);
        adapter.previousClickListener = new PreviousPageClickListener(this);

        // Modifying the texts.
        TextView textView = view.findViewById(R.id.vd_photo_tutorial_general_title);
        // Title and button texts are parsed as HTML, so markup in the configured strings is
        // rendered.
        textView.setText(HtmlCompat.fromHtml(generalTitle, DEFAULT_VALUE));
        textView.setTextColor(generalTitleColor);

        // Modifying the button.
        Button continueButton = view.findViewById(R.id.vd_photo_tutorial_continue_button);
        continueButton.setText(HtmlCompat.fromHtml(continueButtonText, DEFAULT_VALUE));

        // Setting button background.
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {gradientStartColor, gradientEndColor});
        // Rounds the gradient's corners by 8 dp, truncated to whole pixels.
        gradient.setCornerRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics()));
        continueButton.setBackground(gradient);

        // Configuring new listener of the button.
        continueButton.setOnClickListener(new TutorialFinishClickListener(this));

        // Changing the color of the text button.
        continueButton.setTextColor(continueTextColor);

        // enable or disable the close button and assign a prefixed image taken from the /drawables/ folder
        if (closeButtonEnabled) {
            // Looked up only when enabled; otherwise the layout's button is left as inflated.
            closeButton = view.findViewById(R.id.vd_photo_close_button);
            Point size = getDisplaySize();

            // Takes 9% of the chosen axis, truncated: a 1080 px wide portrait screen gives a 97 px
            // square button.
            int buttonSize = (int) ((landscape ? size.y : size.x) * 0.09);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);

            closeButton.setLayoutParams(layoutParams);

            Bitmap bitmap;
            if (closeButtonImageCustom) {
                // The custom name is looked up as a drawable in the app package. getIdentifier
                // returns 0 when no such drawable exists, and the default image is shown.
                int resID = getResources().getIdentifier(closeButtonImageName, "drawable", getActivity().getPackageName());
                bitmap = BitmapFactory.decodeResource(getResources(), resID != 0 ? resID : R.drawable.vd_photo_closebutton);
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vd_photo_closebutton);
            }
            closeButton.setVisibility(View.VISIBLE);

            // Scales the bitmap to exactly the button size on each axis, so a non-square image is
            // stretched. A 144x144 image becomes 97x97 with a factor of about 0.674.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int newWidth = closeButton.getLayoutParams().width;
            int newHeight = closeButton.getLayoutParams().height;
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            // Filtering is on, so the downscaled image is smoothed rather than sampled.
            Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

            // A transparent background leaves only the scaled image visible.
            closeButton.setBackgroundColor(Color.TRANSPARENT);
            closeButton.setImageBitmap(resizedBitmap);

            closeButton.setOnClickListener(new CloseButtonClickListener(this));
        }

        return view;
    }

    /**
     * Copies the configuration into the fields that onCreateView reads, one property per field
     * except ngasLivePhoto, which combines two.
     */
    public final void loadConfiguration() {
        Configuration configuration = getConfiguration();
        // Everything shares one try block. The first missing property or bad colour skips all
        // later reads, and those fields keep their previous values (texts start empty).
        try {
            // Close button configuration.
            closeButtonImageName = configuration.getString("closebuttonimage");
            // Any case of "yes" enables the close button; every other value, including "no",
            // disables it.
            closeButtonEnabled = configuration.getString(
                    "closebutton").equalsIgnoreCase("YES");
            // The image property is read a second time here; a missing property would already have
            // thrown on the first read.
            closeButtonImageCustom = !configuration
                    .getString("closebuttonimage")
                    .equals("undefined");

            // General.
            backgroundColor = configuration.getColor("selfietutorialbackgroundcolor");
            continueTextColor = configuration.getColor("selfietutorialcontinuebuttontextcolor");
            continueButtonText = configuration.getString("selfietutorialcontinuebuttontext");

            // Tutorial pages.
            step1Title = configuration.getString("selfietutorialstep1title");
            step2Title = configuration.getString("selfietutorialstep2title");
            ngasStep3Title = configuration.getString("selfiengastutorialstep3title");
            smileStep3Title = configuration.getString("selfiesmiletutorialstep3title");
            description1 = configuration.getString("selfietutorialdescription1");
            description2 = configuration.getString("selfietutorialdescription2");
            ngasDescription3 = configuration.getString("selfiengastutorialdescription3");
            smileDescription3 = configuration.getString("selfiesmiletutorialdescription3");
            generalTitle = configuration.getString("selfietutorialgeneraltitle");
            generalTitleColor = configuration.getColor("selfietutorialgeneraltitlecolor");

            // Logo and bubble indicators.
            logoVisible = configuration.getBoolean("veridaslogoshow");
            currentPointColor = configuration.getColor("selfietutorialcurrentpointcolor");
            gradientStartColor = configuration.getColor("selfietutorialcontinuebuttonfirstgradientcolor");
            gradientEndColor = configuration.getColor("selfietutorialcontinuebuttonsecondgradientcolor");

            // Information about if is a live picture.
            livePhoto = configuration.getBoolean("livephoto");

            // Check if is a NGAS live photo.
            ngasLivePhoto = livePhoto && !configuration.getString("jws_token").isEmpty();
        } catch (PropertyNameNotFoundException | IllegalColorValueException e) {
            Log.e("SelfieTutorialFragment", e);
        }

        // Outside the try block, so orientation is updated even when a property read failed.
        landscape = viewModel.getDisplayOrientation() == DisplayOrientation.LANDSCAPE;
    }
}
