/*
 * Reports that the user rejected the shown document. It broadcasts the same documentValidated
 * action and extra key as the confirm button, but with false, and passes broadcastIntent a
 * HideViewsRunnable that clears the check screen.
 */
package com.talbetro.vddocumentcapture;

import android.content.Intent;
import android.view.View;

public final class RejectDocumentClickListener implements View.OnClickListener {

    public final DocumentCheckFragment fragment;

    public RejectDocumentClickListener(DocumentCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        DocumentCheckFragment fragment = this.fragment;
        Intent intent = new Intent("com.zenratro.documentCapture.checkDocument.documentValidated");
        intent.putExtra("com.zenratro.documentCapture.checkDocument.documentValidated", false);
        fragment.broadcastIntent(intent, new HideViewsRunnable(fragment));
    }
}
