/*
 * Drives the static contextual-data collector under Robolectric. start takes a delegate, a context
 * and a location flag, and the results reach the delegate through the main looper, so each test
 * idles the looper before it looks at what the delegate recorded. Only one run goes at a time: a
 * start during a run is ignored, and stop ends a run with finished(false). Once a run has
 * finished, isStarted is false and a new start works. The expected values are those Robolectric's
 * shadows report: zero memory and storage, API 35 strings, and a mobile-data network unless a test
 * changes it.
 */
package com.zenratro.contextualdata;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class VDContextualDataTest {

    /**
     * Keeps every callback in arrival order, so a test can check how often each one fired and with
     * what.
     */
    static class Delegate implements VDContextualData.IVDContextualDataDelegate {
        final List<Map<String, String>> gathered = new ArrayList<>();
        final List<Boolean> finished = new ArrayList<>();

        @Override
        public void contextualDataGathered(Map<String, String> contextualData) {
            gathered.add(contextualData);
        }

        @Override
        public void contextualDataFinished(boolean successfully) {
            finished.add(successfully);
        }
    }

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test; location permission is left out so that one test can grant it partway
     * through.
     */
    @Before
    public void install() {
        // what installing grants: the manifest's install-time permissions
        shadowOf(context).grantPermissions("android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE");
    }

    @After
    public void stopAnyRun() {
        // The collector's state is static, so without this a run left going by one test would make
        // the next test's start be ignored.
        VDContextualData.stop();
    }

    @Test
    public void gathersWhatTheDeviceReportsOnceThenFinishes() throws Exception {
        Delegate delegate = new Delegate();
        Delegate second = new Delegate();
        // false asks for no location; the second start comes while the first run is still going
        // and is dropped.
        VDContextualData.start(delegate, context, false);
        VDContextualData.start(second, context, false);
        // Nothing reaches a delegate until the main looper runs its queued work.
        shadowOf(getMainLooper()).idle();

        assertEquals(1, delegate.gathered.size());
        // Copied so that the host-dependent ipAddress can be taken out before the exact map
        // comparison.
        Map<String, String> data = new HashMap<>(delegate.gathered.get(0));
        // the host's own address: absent when it has no interface up besides loopback
        String ipAddress = data.remove("ipAddress");
        assertTrue(ipAddress, ipAddress == null || !InetAddress.getByName(ipAddress).isLoopbackAddress());
        Map<String, String> expected = new HashMap<>();
        // Robolectric reports no memory or storage, so each size is 0.0, printed as a double.
        expected.put("ramSizeBytes", "0.0");
        expected.put("internalStorageSizeBytes", "0.0");
        expected.put("externalStorageSizeBytes", "0.0");
        expected.put("osName", "Android");
        expected.put("osVersionName", "15");
        expected.put("osVersionNumber", "35");
        expected.put("sdkVersionName", "8.3.0");
        expected.put("deviceModel", "robolectric robolectric 15");
        expected.put("language", "en");
        // The shadow's default active network is mobile data, hence DATA; the Wi-Fi entries are
        // what the shadow Wi-Fi service reports when it is enabled with no connection.
        expected.put("networkConnectionType", "DATA");
        expected.put("wifiEnabled", "true");
        expected.put("wifiSsid", "<unknown ssid>");
        expected.put("wifiRssi", "-127");
        expected.put("wifiSignalLevel", "4");
        assertEquals(expected, data);
        // A successful run calls finished exactly once, with true.
        assertEquals(List.of(true), delegate.finished);
        assertTrue(second.gathered.isEmpty() && second.finished.isEmpty());
        // The run ends by itself after finished, so a later start is not blocked.
        assertFalse(VDContextualData.isStarted());
    }

    @Test
    public void stopDuringARunReportsFalseAndAllowsANewStart() {
        Delegate delegate = new Delegate();
        VDContextualData.start(delegate, context, false);
        // Stopping before the looper runs means no data is sent, yet finished(false) still arrives
        // once the looper is idled.
        VDContextualData.stop();
        shadowOf(getMainLooper()).idle();
        assertTrue(delegate.gathered.isEmpty());
        assertEquals(List.of(false), delegate.finished);

        Delegate next = new Delegate();
        // A start after stop works normally, and the stopped delegate gets no further callbacks.
        VDContextualData.start(next, context, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, next.gathered.size());
        assertEquals(List.of(true), next.finished);
        assertEquals(List.of(false), delegate.finished);
    }

    @Test
    public void onWifiWithoutAnAddressYetAndLocatingOnlyWithThePermission() {
        // Marks the active network as Wi-Fi; with no Wi-Fi address assigned, ipAddress comes out
        // as 0.0.0.0.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.2);
        location.setLongitude(16.37);
        // Sets a last known GPS fix, which a run reads only when it asks for location and has the
        // permission.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);

        Delegate denied = new Delegate();
        // Location is asked for but the permission is missing, so the latitude and longitude keys
        // are left out rather than the run failing.
        VDContextualData.start(denied, context, true);
        shadowOf(getMainLooper()).idle();
        Map<String, String> data = denied.gathered.get(0);
        assertEquals("WIFI", data.get("networkConnectionType"));
        assertEquals("0.0.0.0", data.get("ipAddress"));
        assertFalse(data.containsKey("latitude"));

        // Coarse location permission alone is enough for the fix to be read; the coordinates come
        // back as plain decimal strings.
        shadowOf(context).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
        Delegate granted = new Delegate();
        VDContextualData.start(granted, context, true);
        shadowOf(getMainLooper()).idle();
        assertEquals("48.2", granted.gathered.get(0).get("latitude"));
        assertEquals("16.37", granted.gathered.get(0).get("longitude"));
        assertEquals(List.of(true), granted.finished);
    }
}
