package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

/**
 * Stand-in for the Places SDK's entry point (only Places 6.x is served here, which lacks
 * initialize(Context, String), and the Places server can't be reached): keeps the API key and
 * hands out the client that answers from the address table in stubs/.
 */
public final class Places {
    private static String apiKey;

    private Places() {}

    public static void initialize(Context context, String apiKey) {
        Places.apiKey = apiKey;
    }

    public static PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first");
        }
        return new PlacesClient();
    }
}
