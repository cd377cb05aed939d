package com.google.android.gms.wallet;

import android.content.Intent;

/**
 * Stand-in for Google Pay's payment result (play-services-wallet is not served here): the JSON that
 * the payment sheet puts in its result intent.
 */
public final class PaymentData {
    private static final String EXTRA = "com.google.android.gms.wallet.PaymentData";
    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    /** Null when the intent carries no payment data. */
    public static PaymentData getFromIntent(Intent data) {
        String json = data.getStringExtra(EXTRA);
        return json == null ? null : new PaymentData(json);
    }

    public String toJson() {
        return json;
    }
}
