/*
 * Forwards each page selection of the tutorial pager to the fragment, which redraws its page dots
 * for that position.
 */
package com.talbetro.vdphotoselfiecapture;

import androidx.viewpager.widget.ViewPager;

/**
 * Moves the enlarged dot to the page shown.
 */
public final class TutorialPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    public final SelfieTutorialFragment fragment;

    public TutorialPageChangeListener(final SelfieTutorialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(final int position) {
        // The zero-based index of the newly selected page.
        fragment.populatePageIndicators(position);
    }
}
