/*
 * Supplies the pages of the selfie tutorial ViewPager, inflating one view per TutorialPage item
 * with its image, HTML title, HTML description and configured colors. The next and previous
 * buttons on every page share the two click listener fields, and each page copies their values at
 * creation, so the fields have to be set before pages are instantiated. Button visibility depends
 * on position: the first page shows only next, the last shows only previous, and the others show
 * both. Each view is added when it is instantiated, removed in destroyItem, and serves as its own
 * page key.
 */
package com.talbetro.vdphotoselfiecapture;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.zenratro.config.Configuration;
import com.zenratro.config.IllegalColorValueException;
import com.zenratro.config.PropertyNameNotFoundException;
import com.zenratro.log.Log;

import java.util.ArrayList;
import java.util.List;

public final class TutorialPagerAdapter extends PagerAdapter {

    public final Configuration configuration;
    /**
     * Raw list; each element is cast to TutorialPage when its page is built.
     */
    public final List items;
    public final Context context;
    /**
     * Read when a page is created, so changing it later does not update pages already
     * instantiated.
     */
    public View.OnClickListener nextClickListener;
    public View.OnClickListener previousClickListener;

    public TutorialPagerAdapter(final List items, final Context context, final Configuration configuration) {
        this.items = items;
        this.context = context;
        this.configuration = configuration;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final View view = LayoutInflater.from(context).inflate(R.layout.tutorial_item, container, false);

        // Configuration is read again for every page. A missing key leaves the colors at 0
        // (transparent) and the texts empty, and later reads in the block are skipped.
        int nextButtonTextColor = 0;
        int previousButtonTextColor = 0;
        int stepTitleColor = 0;
        int descriptionColor = 0;
        String nextButtonText = "";
        String previousButtonText = "";

        try {
            nextButtonText = configuration.getString("selfietutorialstepbuttonnexttext");
            previousButtonText = configuration.getString("selfietutorialstepbuttonprevioustext");
            stepTitleColor = configuration.getColor("selfietutorialsteptitlecolor");
            descriptionColor = configuration.getColor("selfietutorialdescriptioncolor");
            nextButtonTextColor = configuration.getColor("selfietutorialstepbuttonnexttextcolor");
            previousButtonTextColor = configuration.getColor("selfietutorialstepbuttonprevioustextcolor");
        } catch (final PropertyNameNotFoundException | IllegalColorValueException e) {
            Log.e("TutorialPagerAdapter", e);
        }

        final ImageView image = view.findViewById(R.id.imagetutorial);
        final TextView title = view.findViewById(R.id.tutorialtitle);
        final TextView descriptionSteps = view.findViewById(R.id.tutorialsteps);
        final Button nextButton = view.findViewById(R.id.nextButton);
        final Button previousButton = view.findViewById(R.id.previousButton);

        nextButton.setOnClickListener(nextClickListener);
        previousButton.setOnClickListener(previousClickListener);

        final TutorialPage tutorialPage = (TutorialPage) items.get(position);

        image.setImageResource(tutorialPage.imageResId);
        title.setText(HtmlCompat.fromHtml(tutorialPage.title, HtmlCompat.FROM_HTML_MODE_LEGACY));
        descriptionSteps.setText(HtmlCompat.fromHtml(tutorialPage.description, HtmlCompat.FROM_HTML_MODE_LEGACY));
        title.setTextColor(stepTitleColor);
        descriptionSteps.setTextColor(descriptionColor);
        nextButton.setText(HtmlCompat.fromHtml(nextButtonText, HtmlCompat.FROM_HTML_MODE_LEGACY));
        nextButton.setTextColor(nextButtonTextColor);
        Drawable nextArrow = context.getResources().getDrawable(R.drawable.vd_photo_nextbuttonarrow2);
        // MULTIPLY tints the arrow with the button text color so the two match. With a color of 0
        // after a failed read, the multiplied alpha is 0 and the arrow becomes transparent.
        nextArrow.setColorFilter(nextButtonTextColor, PorterDuff.Mode.MULTIPLY);
        nextButton.setCompoundDrawablesWithIntrinsicBounds(null, null, nextArrow, null);
        previousButton.setText(HtmlCompat.fromHtml(previousButtonText, HtmlCompat.FROM_HTML_MODE_LEGACY));
        previousButton.setTextColor(previousButtonTextColor);
        Drawable previousArrow = context.getResources().getDrawable(R.drawable.vd_photo_previousbuttonarrow2);
        previousArrow.setColorFilter(previousButtonTextColor, PorterDuff.Mode.MULTIPLY);
        previousButton.setCompoundDrawablesWithIntrinsicBounds(previousArrow, null, null, null);


        // Position 0 is checked first, so a single-page tutorial shows only next even though that
        // page is also the last. With 3 items, page 0 shows next, page 2 shows previous and page 1
        // shows both.
        if (position == 0) {
            nextButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.GONE);
        } else if (position == items.size() - 1) {
            nextButton.setVisibility(View.GONE);
            previousButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.VISIBLE);
        }

        // The same view is added to the container and returned as the page key, which
        // isViewFromObject matches by equality.
        container.addView(view, 0);
        return view;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(final View view, final Object o) {
        // A page matches a view only when its key is that same view, as returned by
        // instantiateItem.
        return view.equals(o);
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        container.removeView((View) object);
    }
}
