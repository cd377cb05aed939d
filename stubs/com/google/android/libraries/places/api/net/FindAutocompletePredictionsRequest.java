package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;

import java.util.List;

/**
 * Stand-in for the Places autocomplete request (Places 6.x, served here, lacks setCountry(String)):
 * the query and the country code (or null) that {@link PlacesClient} reads; types filter and session
 * token are kept only.
 */
public final class FindAutocompletePredictionsRequest {
    private final String query;
    private final String country;

    private FindAutocompletePredictionsRequest(String query, String country) {
        this.query = query;
        this.country = country;
    }

    public static Builder builder() {
        return new Builder();
    }

    String getQuery() {
        return query;
    }

    String getCountry() {
        return country;
    }

    public static final class Builder {
        private String query;
        private String country;
        private List<String> typesFilter;
        private AutocompleteSessionToken sessionToken;

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setTypesFilter(List<String> typesFilter) {
            this.typesFilter = typesFilter;
            return this;
        }

        public Builder setSessionToken(AutocompleteSessionToken sessionToken) {
            this.sessionToken = sessionToken;
            return this;
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(query, country);
        }
    }
}
