/*
 * Moves the tutorial pager one page back with a smooth scroll; ViewPager clamps the index at 0, so
 * on the first page nothing moves.
 */
package com.talbetro.vdphotoselfiecapture;

import android.view.View;

public final class PreviousPageClickListener implements View.OnClickListener {

    public final SelfieTutorialFragment fragment;

    public PreviousPageClickListener(SelfieTutorialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.viewPager.setCurrentItem(fragment.viewPager.getCurrentItem() - 1, true);
    }
}
