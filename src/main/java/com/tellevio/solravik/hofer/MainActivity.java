/*
 * Keeps the Capacitor bridge WebView's forced-dark setting in line with the system night mode,
 * reapplying it on every resume and on each configuration change.
 */
package com.tellevio.solravik.hofer;

import android.content.res.Configuration;
import android.util.Log;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    @Override
    public void onResume() {
        super.onResume();
        updateDarkMode(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateDarkMode(newConfig);
    }

    private void updateDarkMode(Configuration configuration) {
        // Masking keeps only the night bits; UI_MODE_NIGHT_UNDEFINED matches neither case and
        // leaves the WebView settings untouched.
        int nightMode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightMode) {
            case Configuration.UI_MODE_NIGHT_YES:
                safelyForceDarkMode(WebSettingsCompat.FORCE_DARK_ON);
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                safelyForceDarkMode(WebSettingsCompat.FORCE_DARK_AUTO);
                break;
        }
    }

    private void safelyForceDarkMode(int forceMode) {
        try {
            // The strategy limits darkening to pages that supply their own dark theme, and each
            // setting is applied only if the installed WebView supports that feature.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
                WebSettingsCompat.setForceDarkStrategy(bridge.getWebView().getSettings(), WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY);
            }

            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                WebSettingsCompat.setForceDark(bridge.getWebView().getSettings(), forceMode);
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error setting dark mode", e);
        }
    }
}
