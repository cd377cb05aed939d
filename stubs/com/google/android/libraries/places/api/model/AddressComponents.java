package com.google.android.libraries.places.api.model;

import java.util.List;

/** Stand-in for a place's address components (the Places server can't be reached here). */
public final class AddressComponents {
    private final List<AddressComponent> components;

    AddressComponents(List<AddressComponent> components) {
        this.components = components;
    }

    public List<AddressComponent> asList() {
        return components;
    }
}
