/*
 * Looks up addresses through the Google Places SDK for a Capacitor web layer. Each plugin method
 * checks its required arguments, then calls init, which creates the client and the first session
 * token. Autocomplete predictions and the following place lookup share one session token. The
 * place lookup replaces that token when it finishes, so the next autocomplete starts a new
 * session. Results go back as JSObjects, and errors as rejections carrying the error enum's
 * formatted message and code.
 */
package at.solravik.places;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.gms.common.api.ApiException;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.List;

@CapacitorPlugin(name = "GooglePlaces")
public class GooglePlacesPlugin extends Plugin {
    /**
     * Null until the first init; once it is set, init returns at once.
     */
    private PlacesClient placesClient;
    private AutocompleteSessionToken token;

    /**
     * Only the first call initialises the SDK, so an apiKey passed on a later call has no effect.
     */
    private void init(String apiKey) {
        if (placesClient != null) {
            return;
        }
        Places.initialize(getContext(), apiKey);
        placesClient = Places.createClient(getContext());
        token = AutocompleteSessionToken.newInstance();
    }

    @PluginMethod
    public void getAddressAutocomplete(PluginCall call) {
        String apiKey = call.getString("apiKey");
        String input = call.getString("input");
        String country = call.getString("country");

        if (apiKey == null) {
            call.reject(GooglePlacesPluginError.MISSING_ARGUMENT.getMessage("apiKey"), GooglePlacesPluginError.MISSING_ARGUMENT.code);
            return;
        }
        if (input == null) {
            call.reject(GooglePlacesPluginError.MISSING_ARGUMENT.getMessage("input"), GooglePlacesPluginError.MISSING_ARGUMENT.code);
            return;
        }

        init(apiKey);
        // Predictions are limited to addresses and tied to the current session token, so a
        // getPlaceDetails call that follows uses the same session.
        FindAutocompletePredictionsRequest autocompleteRequest = FindAutocompletePredictionsRequest.builder()
            .setCountry(country)
            .setTypesFilter(List.of("address"))
            .setSessionToken(token)
            .setQuery(input)
            .build();

        placesClient.findAutocompletePredictions(autocompleteRequest).addOnSuccessListener((response) -> {
            JSArray predictions = new JSArray();
            // Each prediction becomes an object with its place id and its full text as a plain
            // string; a response with no predictions still resolves, with an empty array.
            for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                JSObject predictionObj = new JSObject();
                predictionObj.put("placeId", prediction.getPlaceId());
                predictionObj.put("description", prediction.getFullText(null).toString());
                predictions.put(predictionObj);
            }

            JSObject ret = new JSObject();
            ret.put("predictions", predictions);
            call.resolve(ret);
        }).addOnFailureListener((exception) -> {
            // An ApiException rejects with the input and its status code, for example "Error
            // getting address predictions for input: Main, Status code: 7".
            if (exception instanceof ApiException) {
                ApiException apiException = (ApiException) exception;
                call.reject(GooglePlacesPluginError.ERROR_GETTING_ADDRESS_PREDICTIONS.getMessage(input, apiException.getStatusCode()), GooglePlacesPluginError.ERROR_GETTING_ADDRESS_PREDICTIONS.code);
            }
        });
    }


    @PluginMethod
    public void getPlaceDetails(PluginCall call) {
        String apiKey = call.getString("apiKey");
        String placeId = call.getString("placeId");

        if (apiKey == null) {
            call.reject(GooglePlacesPluginError.MISSING_ARGUMENT.getMessage("apiKey"), GooglePlacesPluginError.MISSING_ARGUMENT.code);
            return;
        }
        if (placeId == null) {
            call.reject(GooglePlacesPluginError.MISSING_ARGUMENT.getMessage("placeId"), GooglePlacesPluginError.MISSING_ARGUMENT.code);
            return;
        }

        init(apiKey);
        // Only the address components field is requested from the place.
        FetchPlaceRequest placeRequest = FetchPlaceRequest.builder(placeId, List.of(Place.Field.ADDRESS_COMPONENTS))
            .setSessionToken(token)
            .build();

        placesClient.fetchPlace(placeRequest).addOnSuccessListener((response) -> {
            // A new token after a finished lookup closes the session begun by the autocomplete
            // calls.
            token = AutocompleteSessionToken.newInstance();

            Place place = response.getPlace();

            List<String> attributionsList = place.getAttributions();
            // Attribution strings are joined with single spaces, and a null list gives an empty
            // string, so the key is always present.
            String attributions = attributionsList == null ? "" : String.join(" ", attributionsList);

            JSObject ret = new JSObject();
            ret.put("attributions", attributions);
            // A place without address components gives no address keys. Each component
            // goes to the first matching key in the order zip, city, street, building. A later
            // component of the same type overwrites an earlier one, and other types are skipped.
            (place.getAddressComponents() == null ? List.<AddressComponent>of() : place.getAddressComponents().asList()).forEach((component) -> {
                if (component.getTypes().contains("postal_code")) {
                    ret.put("zip", component.getName());
                } else if (component.getTypes().contains("locality")) {
                    ret.put("city", component.getName());
                } else if (component.getTypes().contains("route")) {
                    ret.put("street", component.getName());
                } else if (component.getTypes().contains("street_number")) {
                    ret.put("building", component.getName());
                }
            });
            call.resolve(ret);
        }).addOnFailureListener((exception) -> {
            // The token is renewed on failure too, so a failed lookup also ends the session.
            token = AutocompleteSessionToken.newInstance();
            // For example placeId "abc" with status 9011 gives "Place not found for placeId: abc,
            // Status code: 9011".
            if (exception instanceof ApiException) {
                ApiException apiException = (ApiException) exception;
                call.reject(GooglePlacesPluginError.PLACE_NOT_FOUND.getMessage(placeId, apiException.getStatusCode()), GooglePlacesPluginError.PLACE_NOT_FOUND.code);
            }
        });
    }

    /**
     * Each constant holds a String.format template and the code sent as the rejection's second
     * argument. getMessage fills the %s slots in order, so MISSING_ARGUMENT.getMessage("apiKey")
     * gives "Missing argument: apiKey".
     */
    private enum GooglePlacesPluginError {
        MISSING_ARGUMENT("Missing argument: %s", "0"),
        ERROR_GETTING_ADDRESS_PREDICTIONS("Error getting address predictions for input: %s, Status code: %s", "1"),
        PLACE_NOT_FOUND("Place not found for placeId: %s, Status code: %s", "2"),
        ;
        private final String message;
        private final String code;

        GooglePlacesPluginError(String message, String code) {
            this.message = message;
            this.code = code;
        }
        public String getMessage(Object... args) {
            return String.format(message, args);
        }
    }
}
