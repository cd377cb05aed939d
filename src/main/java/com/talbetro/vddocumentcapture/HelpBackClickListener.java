/*
 * Closes the help screen when its back button is tapped, by finishing the activity.
 */
package com.talbetro.vddocumentcapture;

import android.view.View;

public final class HelpBackClickListener implements View.OnClickListener {

    public final HelpActivity activity;

    public HelpBackClickListener(HelpActivity helpActivity) {
        this.activity = helpActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
