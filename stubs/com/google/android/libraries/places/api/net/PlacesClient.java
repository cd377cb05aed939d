/*
 * Answers autocomplete and place-details calls from a table read once from this class's resources.
 * It does so synchronously, so every returned task is already complete, whereas the SDK's tasks
 * complete after a server reply.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Places client (the Places server can't be reached here): does the server's work
 * on the address table addresses.csv beside this class (placeId, street, number, postcode, city,
 * country code). Autocomplete gives the addresses whose text holds every word of the query, within
 * the request's country if one is given; a place gives the address components of its id.
 */
public final class PlacesClient {
    /** The Places API's status code for an unknown place. */
    private static final int NOT_FOUND = 9013;
    private static List<String[]> table;

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        List<String> words = Arrays.asList(request.getQuery().toLowerCase(Locale.ROOT).split("[\\s,]+"));
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (String[] address : table()) {
            String text = fullText(address);
            String lower = text.toLowerCase(Locale.ROOT);
            if ((request.getCountry() == null || request.getCountry().equalsIgnoreCase(address[5]))
                && words.stream().allMatch(lower::contains)) {
                predictions.add(new AutocompletePrediction(address[0], text));
            }
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (String[] address : table()) {
            if (address[0].equals(request.getPlaceId())) {
                List<AddressComponent> components = List.of(
                    new AddressComponent(address[2], "street_number"),
                    new AddressComponent(address[1], "route"),
                    new AddressComponent(address[4], "locality"),
                    new AddressComponent(country(address), "country"),
                    new AddressComponent(address[3], "postal_code"));
                boolean withComponents = request.getPlaceFields().contains(Place.Field.ADDRESS_COMPONENTS);
                return Tasks.forResult(new FetchPlaceResponse(new Place(withComponents ? components : null)));
            }
        }
        return Tasks.forException(new ApiException(new Status(NOT_FOUND, "No place for id " + request.getPlaceId())));
    }

    /** e.g. "Stephansplatz 3, 1010 Wien, Austria" */
    private static String fullText(String[] address) {
        return address[1] + " " + address[2] + ", " + address[3] + " " + address[4] + ", " + country(address);
    }

    private static String country(String[] address) {
        return new Locale("", address[5]).getDisplayCountry();
    }

    private static synchronized List<String[]> table() {
        if (table == null) {
            List<String[]> rows = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    PlacesClient.class.getResourceAsStream("addresses.csv"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.isBlank() && !line.startsWith("#")) {
                        rows.add(line.split(","));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            table = rows;
        }
        return table;
    }
}
