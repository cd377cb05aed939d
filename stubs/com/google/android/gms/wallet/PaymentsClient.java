package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Pay's client (play-services-wallet is not served here). {@link Wallet} hands
 * out the unpaid one.
 */
public interface PaymentsClient {

    Task<Boolean> isReadyToPay(IsReadyToPayRequest request);

    /** Fails with a ResolvableApiException whose resolution is the payment sheet, or with a plain ApiException. */
    Task<PaymentData> loadPaymentData(PaymentDataRequest request);
}
