/*
 * Drives the places plugin through Host.run with a JSON request that names the plugin, the method
 * and the options, then reads the JSON answer back from the printed lines. Autocomplete is checked
 * with and without a country filter. Place details are checked for how address components map to
 * keys. Both methods are checked for their rejections on missing arguments and on an unknown place
 * id.
 */
package at.solravik.places;

import static org.junit.Assert.assertEquals;

import com.tellevio.solravik.hofer.Host;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlacesPluginTest {

    @Test
    public void autocompleteGivesTheAddressesOfTheInputWithinTheCountry() throws Exception {
        Host host = new Host();
        // The country 'AT' narrows the predictions to the single Austrian match. The whole
        // serialized answer is compared, so any change in keys, their order or their values fails.
        assertEquals("{\"predictions\":[{\"placeId\":\"pl-at-0019\",\"description\":\"Hauptstraße 12, 7000 Eisenstadt, Austria\"}]}",
            call(host, "getAddressAutocomplete", "{apiKey: 'k', input: 'hauptstraße 12', country: 'AT'}").getJSONObject("data").toString());
        // without a country, Hauptstraße 120 in Heidelberg too
        assertEquals(2, call(host, "getAddressAutocomplete", "{apiKey: 'k', input: 'hauptstraße 12'}").getJSONObject("data").getJSONArray("predictions").length());
    }

    /** postal_code, locality, route, street_number go to zip, city, street, building; country is skipped. */
    @Test
    public void placeDetailsGiveTheAddressComponentsByKey() throws Exception {
        assertEquals("{\"attributions\":\"\",\"building\":\"3\",\"street\":\"Stephansplatz\",\"city\":\"Wien\",\"zip\":\"1010\"}",
            call(new Host(), "getPlaceDetails", "{apiKey: 'k', placeId: 'pl-at-0001'}").getJSONObject("data").toString());
    }

    @Test
    public void missingArgumentsAndUnknownPlacesReject() throws Exception {
        Host host = new Host();
        // Each error flattens to its code and message; a missing argument carries code 0 and names
        // the absent key.
        assertEquals("0 Missing argument: apiKey", error(host, "getAddressAutocomplete", "{input: 'Wien'}"));
        assertEquals("0 Missing argument: input", error(host, "getAddressAutocomplete", "{apiKey: 'k'}"));
        assertEquals("0 Missing argument: apiKey", error(host, "getPlaceDetails", "{placeId: 'pl-at-0001'}"));
        assertEquals("0 Missing argument: placeId", error(host, "getPlaceDetails", "{apiKey: 'k'}"));
        // An unknown place gives code 2, and its message carries both the id and a status code.
        assertEquals("2 Place not found for placeId: pl-xx-0001, Status code: 9013", error(host, "getPlaceDetails", "{apiKey: 'k', placeId: 'pl-xx-0001'}"));
    }

    /**
     * Joins code and message with a space, e.g. "0 Missing argument: input". getJSONObject throws
     * when the answer has no error object, so a call that succeeds fails here.
     */
    private static String error(Host host, String method, String options) throws Exception {
        JSONObject error = call(host, method, options).getJSONObject("error");
        return error.getString("code") + " " + error.getString("message");
    }

    /**
     * The options text is spliced in unquoted, so it must be a JSON object literal; org.json's
     * lenient parser accepts the single quotes.
     */
    private static JSONObject call(Host host, String method, String options) throws Exception {
        List<String> out = host.run("{pluginId: 'GooglePlaces', methodName: '" + method + "', options: " + options + "}");
        // Only printed lines starting with '{' are JSON answers. reduce keeps the last of them,
        // and get throws if none was printed.
        return new JSONObject(out.stream().filter(line -> line.startsWith("{")).reduce((first, last) -> last).get());
    }
}
