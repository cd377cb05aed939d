package com.google.android.libraries.places.api.model;

import java.util.List;

/** Stand-in for one address component (the Places server can't be reached here): its name and its types, e.g. "route". */
public final class AddressComponent {
    private final String name;
    private final List<String> types;

    public AddressComponent(String name, String... types) {
        this.name = name;
        this.types = List.of(types);
    }

    public String getName() {
        return name;
    }

    public List<String> getTypes() {
        return types;
    }
}
