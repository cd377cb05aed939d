/*
 * Robolectric tests of MainActivity, each built through Host.main(). The first reads the bundled
 * capacitor.plugins.json asset and checks that every class it lists is registered on the
 * activity's bridge under the name from that class's CapacitorPlugin annotation. The second feeds
 * night-mode changes to onConfigurationChanged and reads back the WebView's force-dark setting.
 */
package com.tellevio.solravik.hofer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Configuration;
import android.webkit.WebSettings;

import androidx.webkit.WebSettingsCompat;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void bridgeComesUpWithEveryRegisteredPlugin() throws Exception {
        MainActivity activity = new Host().main();
        assertNotNull(activity.getBridge().getWebView());
        try (InputStream in = activity.getAssets().open("capacitor.plugins.json")) {
            JSONArray plugins = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < plugins.length(); i++) {
                // Each entry's classpath is loaded by name, so a listed class missing from the
                // test classpath fails the test with ClassNotFoundException.
                Class<?> plugin = Class.forName(plugins.getJSONObject(i).getString("classpath"));
                String name = plugin.getAnnotation(CapacitorPlugin.class).name();
                // The plugin name is the assertion message, so a failure says which plugin the
                // bridge lacks.
                assertNotNull(name, activity.getBridge().getPlugin(name));
            }
        }
    }

    @Test
    public void darkModeFollowsTheNightMode() throws Exception {
        MainActivity activity = new Host().main();
        WebSettings settings = activity.getBridge().getWebView().getSettings();
        // Starting from OFF lets the first undefined step show that an undefined night mode leaves
        // the setting as it was; the last step shows the same after AUTO.
        WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_OFF);

        activity.onConfigurationChanged(nightMode(activity, Configuration.UI_MODE_NIGHT_UNDEFINED));
        assertEquals(WebSettingsCompat.FORCE_DARK_OFF, WebSettingsCompat.getForceDark(settings));
        activity.onConfigurationChanged(nightMode(activity, Configuration.UI_MODE_NIGHT_YES));
        assertEquals(WebSettingsCompat.FORCE_DARK_ON, WebSettingsCompat.getForceDark(settings));
        activity.onConfigurationChanged(nightMode(activity, Configuration.UI_MODE_NIGHT_NO));
        assertEquals(WebSettingsCompat.FORCE_DARK_AUTO, WebSettingsCompat.getForceDark(settings));
        activity.onConfigurationChanged(nightMode(activity, Configuration.UI_MODE_NIGHT_UNDEFINED));
        assertEquals(WebSettingsCompat.FORCE_DARK_AUTO, WebSettingsCompat.getForceDark(settings));
    }

    private static Configuration nightMode(MainActivity activity, int nightMode) {
        Configuration configuration = new Configuration(activity.getResources().getConfiguration());
        // Only the night bits change: a uiMode of 0x11 (normal type, night no) masked with ~0x30
        // gives 0x01, and OR-ing UI_MODE_NIGHT_YES (0x20) gives 0x21; working on the copy leaves
        // the activity's own configuration untouched.
        configuration.uiMode = (configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | nightMode;
        return configuration;
    }
}
