package com.google.android.libraries.places.api.model;

import java.util.List;

/**
 * Stand-in for a Places place (its server can't be reached here): its address components (null
 * when they were not requested) and its attributions (none: the addresses come from stubs/).
 */
public final class Place {
    private final AddressComponents addressComponents;

    public Place(List<AddressComponent> addressComponents) {
        this.addressComponents = addressComponents == null ? null : new AddressComponents(addressComponents);
    }

    public List<String> getAttributions() {
        return List.of();
    }

    public AddressComponents getAddressComponents() {
        return addressComponents;
    }

    public enum Field {
        ADDRESS_COMPONENTS,
    }
}
