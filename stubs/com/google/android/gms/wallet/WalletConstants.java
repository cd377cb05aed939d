package com.google.android.gms.wallet;

/** Stand-in for Google Pay's constants (play-services-wallet is not served here): the two environments. */
public final class WalletConstants {
    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int ENVIRONMENT_TEST = 2;

    private WalletConstants() {}
}
