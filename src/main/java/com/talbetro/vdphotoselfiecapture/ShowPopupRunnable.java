/*
 * Shows the review fragment's popup window centred over its root view with no offset; onCreateView
 * must already have created both of them.
 */
package com.talbetro.vdphotoselfiecapture;

import android.view.Gravity;

public final class ShowPopupRunnable implements Runnable {
    public final ShowSelfieFragment fragment;


    public ShowPopupRunnable(final ShowSelfieFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void run() {
        fragment.popupWindow.showAtLocation(fragment.rootView, Gravity.CENTER, 0, 0);
    }
}
