/*
 * Moves the tutorial pager one page forward with a smooth scroll; ViewPager clamps the index, so
 * on the last page it stays put.
 */
package com.talbetro.vdphotoselfiecapture;

import android.view.View;

public final class NextPageClickListener implements View.OnClickListener {

    public final SelfieTutorialFragment fragment;

    public NextPageClickListener(SelfieTutorialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.viewPager.setCurrentItem(fragment.viewPager.getCurrentItem() + 1, true);
    }
}
