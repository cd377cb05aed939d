package com.google.android.gms.wallet;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.function.BiFunction;

/**
 * Stand-in for Google Pay's entry point (play-services-wallet is not served here, and Google Pay is
 * a billing service). It answers unpaid: the client is never ready to pay, and loading payment data
 * fails with an exception that has no resolution. Only a test puts another client in {@link #service}.
 */
public final class Wallet {

    /** Makes the client of an activity: the unpaid one, unless a test set its own before the plugin loads. */
    public static BiFunction<Activity, WalletOptions, PaymentsClient> service = (activity, options) -> new PaymentsClient() {
        @Override
        public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
            return Tasks.forResult(false);
        }

        @Override
        public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED, "Google Pay is not available")));
        }
    };

    private Wallet() {}

    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        return service.apply(activity, options);
    }

    /** The options a client is made with: only the environment. */
    public static final class WalletOptions {
        /** {@link WalletConstants#ENVIRONMENT_TEST} or {@link WalletConstants#ENVIRONMENT_PRODUCTION}. */
        public final int environment;

        private WalletOptions(int environment) {
            this.environment = environment;
        }

        public static final class Builder {
            private int environment = WalletConstants.ENVIRONMENT_TEST;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(environment);
            }
        }
    }
}
