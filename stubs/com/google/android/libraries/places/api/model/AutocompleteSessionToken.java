package com.google.android.libraries.places.api.model;

import java.util.UUID;

/** Stand-in for the Places session token (its server can't be reached here): a random id that groups requests. */
public final class AutocompleteSessionToken {
    private final UUID id = UUID.randomUUID();

    private AutocompleteSessionToken() {}

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
