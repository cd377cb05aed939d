/*
 * Reports that the user accepted the shown document. It broadcasts the documentValidated action
 * with a true extra through the fragment and hands over a HideViewsRunnable that clears the check
 * screen.
 */
package com.talbetro.vddocumentcapture;

import android.content.Intent;
import android.view.View;

public final class ConfirmDocumentClickListener implements View.OnClickListener {

    public final DocumentCheckFragment fragment;

    public ConfirmDocumentClickListener(DocumentCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The reject listener sends this same action and extra key, but with false.
        Intent intent = new Intent("com.zenratro.documentCapture.checkDocument.documentValidated");
        intent.putExtra("com.zenratro.documentCapture.checkDocument.documentValidated", true);
        fragment.broadcastIntent(intent, new HideViewsRunnable(fragment));
    }
}
