/*
 * Bridges a Capacitor plugin to two native capture SDKs, one for identity documents and one for
 * selfies. A start method stores the PluginCall, builds a string configuration map from built-in
 * defaults overridden by the JavaScript parameters, builds a separate compression map, then hands
 * control to the SDK with this object as its listener. The SDK later calls back here: a capture
 * callback turns the image into a base64 result and resolves the stored call, and the finished
 * callback rejects the call if the process was aborted, releases it and clears the keep-screen-on
 * flag. The compression map is one field shared by both flows, so each start replaces the settings
 * that the other flow's results will use.
 */
package at.solravik.veridassdks;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;

import com.talbetro.vddocumentcapture.VDDocumentCapture;
import com.talbetro.vddocumentcapture.other.VDDocument;
import com.talbetro.vddocumentcapture.other.VDEnums;
import com.talbetro.vdphotoselfiecapture.VDPhotoSelfieCapture;
import com.getcapacitor.Bridge;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;

/**
 * Acts as the listener for both SDKs, so only one pending call per flow can be tracked at a time:
 * a second start of the same flow overwrites the stored call before the first one is resolved or
 * released.
 */
public class ZenratroSdks
        implements VDDocumentCapture.IVDDocumentCapture, VDPhotoSelfieCapture.IVDPhotoSelfieCapture {

    /**
     * Constant order is part of the JavaScript contract: the integer "document" parameter is used
     * directly as an index into values(), so 0 selects PASSPORT and 7 selects AUTO_CLASSIFICATION,
     * and reordering or inserting constants changes what callers get.
     */
    private enum DocumentType {
        PASSPORT,
        ID_CARD,
        DRIVERS_LICENSE,
        OLD_DRIVERS_LICENSE,
        OTHER,
        RESIDENCE_PERMIT,
        ASYLUM_CARD,
        AUTO_CLASSIFICATION
    }

    private enum PermissionRequestCode {
        DOCUMENT_CAPTURE,
        SELFIE_CAPTURE
    }

    /**
     * Supplies the Android context and activity, releases finished calls and looks up the
     * registered plugin instance to emit events.
     */
    private final Bridge bridge;
    /**
     * Set by startDocumentCapture, resolved by VDDocumentCaptured, rejected on abort and cleared
     * to null by VDDocumentCaptureFinished.
     */
    private PluginCall documentCaptureCallback;
    /**
     * Set by startSelfieCapture, resolved by the selfie or challenge-video callback and cleared to
     * null by VDPhotoSelfieFinished.
     */
    private PluginCall selfieCaptureCallback;
    /**
     * Kept after start because buildDocumentResult reads its savePicturesToPhotoLibrary entry when
     * the image arrives.
     */
    private Map<String, String> documentConfiguration;
    private Map<String, String> selfieConfiguration;
    /**
     * Holds enableCompression, jpegCompressionQuality, enableResizing, maxWidthInPx and
     * maxHeightInPx; the casts in the result builders assume Boolean and Integer values as put by
     * getCompressionConfig.
     */
    private Map<String, Object> compressionConfiguration;

    ZenratroSdks(Bridge bridge) {
        this.bridge = bridge;
    }

    // Public API
    public boolean isDocumentCaptureStarted() { return VDDocumentCapture.isStarted(); }
    public boolean isSelfieCaptureStarted() { return VDPhotoSelfieCapture.isStarted(); }

    /**
     * Builds the configuration, then chooses the list of document IDs the SDK should recognise and
     * the onlyobverse value from the requested DocumentType. Whatever onlyobverse the caller
     * passed is replaced, since every switch branch writes it.
     */
    public void startDocumentCapture(JSObject params, PluginCall call) {
        documentCaptureCallback = call;
        documentConfiguration = getDocumentCaptureConfiguration(params);
        compressionConfiguration = getCompressionConfig(params);

        // The fallback is the SDK's passport ordinal, which is then used as an index into this
        // class's own DocumentType enum.
        final int documentTypeOrdinal =
                params.getInteger("document", VDEnums.VDDocumentType.VD_PASSPORT.ordinal());
        // Two-letter key into the SDK's per-country document map; without a value the Austrian
        // list is used.
        final String country = params.getString("country", "AT");
        final DocumentType documentType = DocumentType.values()[documentTypeOrdinal];

        // Documents passed to the ZenratroDocumentCapture SDK for recognition
        List<String> documentsToRecognise = new ArrayList<String>();
        // GET ALL COUNTRY DOCUMENTS
        List<String> countryDocuments = VDDocumentCapture.getCountryDocuments(bridge.getContext()).get(country);
         // Shared by ID_CARD and DRIVERS_LICENSE: the full country list minus five IDs that are
         // handled by their own branches. For example, a list of AT_IDCard_2002 and AT_IDCard_2010
         // leaves only AT_IDCard_2010 here.
         List<String> countryDocumentsWithoutRestrictedType = new ArrayList<>();

        // Filtering uses exact string equality, so the IDs here must match the SDK's spelling
        // character for character.
        for (String document : countryDocuments) {
            if (!document.equals("AT_IDCard_2002") &&
                    !document.equals("AT_DrivingLicense_2004") &&
                    !document.equals("AT_ResidencePermit_2005") &&
                    !document.equals("AT_ResidencePermit_2011") &&
                    !document.equals("AT_ResidencePermit_2020")
            ) {
                countryDocumentsWithoutRestrictedType.add(document);
            }
        }

        // Filter by the selected document type.

        switch (documentType) {
            // Only the generic passport ID is offered, whatever country was requested.
            case PASSPORT:
                // Passport: only the obverse is captured
                documentsToRecognise.add("XX_Passport_YYYY");
                this.documentConfiguration.put("onlyobverse", "YES");
                break;
            // The list variable is replaced by the filtered list rather than copied into, so both
            // names refer to the same list afterwards.
            case ID_CARD:
                // ID Cards contain data on both sides. Setting the parameter onlyobverse to NO
                this.documentConfiguration.put("onlyobverse", "NO");
                // all country documents except the restricted ones
                documentsToRecognise = countryDocumentsWithoutRestrictedType;
                break;
            case DRIVERS_LICENSE:
                // Document that contains data only on one side. Setting onlyobverse to YES will capture only the obverse.
                this.documentConfiguration.put("onlyobverse", "YES");
                // all country documents except the restricted ones
                documentsToRecognise = countryDocumentsWithoutRestrictedType;
                break;
            // Offers only the one ID that the restricted filter above removes from the general
            // lists.
            case OLD_DRIVERS_LICENSE:
                // Document that contains data only on one side. Setting onlyobverse to YES will capture only the obverse.
                this.documentConfiguration.put("onlyobverse", "YES");
                documentsToRecognise.add("AT_DrivingLicense_2004");
                break;
            // The generic ID is passed as the single document to recognise, with only the front
            // side captured.
            case OTHER:
                documentsToRecognise.add("XX_XX_XXXX");
                this.documentConfiguration.put("onlyobverse", "YES");
                break;
            // Two of the residence permit IDs removed from the filtered list are requested
            // explicitly here, with both sides captured.
            case RESIDENCE_PERMIT:
                // Document that contains data on two sides. Setting onlyobverse to NO will capture both sides.
                this.documentConfiguration.put("onlyobverse", "NO");
                documentsToRecognise.add("AT_ResidencePermit_2011");
                documentsToRecognise.add("AT_ResidencePermit_2020");
                break;
            // Maps to the 2005 residence permit ID, which the restricted filter keeps out of the
            // ID card and licence lists.
            case ASYLUM_CARD:
                // Document that contains data only on one side. Setting onlyobverse to YES
                this.documentConfiguration.put("onlyobverse", "YES");
                documentsToRecognise.add("AT_ResidencePermit_2005");
                break;
            // Uses a fixed cross-country list instead of the country lookup, so the country
            // parameter has no effect on the IDs offered in this branch.
            case AUTO_CLASSIFICATION:
                // Auto classify the document and define if the document has one or two sides
                Collections.addAll(
                        documentsToRecognise,
                        "AT_DrivingLicense_2006",
                        "AT_DrivingLicense_2014",
                        "AT_IDCard_2002",
                        "AT_IDCard_2010",
                        "AT_IDCard_2021",
                        "AT_ResidencePermit_2005",
                        "AT_ResidencePermit_2011",
                        "AT_ResidencePermit_2020",
                        "DE_IDCard_2007",
                        "DE_IDCard_2010",
                        "HR_IDCard_2003",
                        "HR_IDCard_2015",
                        "HU_IDCard_2000",
                        "HU_IDCard_2015",
                        "RO_IDCard_2009",
                        "ES_IDCard_2006",
                        "ES_IDCard_2015",
                        "ES_IDCard_2021",
                        "ES_ResidencePermit_2007",
                        "ES_ResidencePermit_2010",
                        "ES_ResidencePermit_2011",
                        "ES_ResidencePermit_2020"
                );
                // Here the onlyobverse value is a semicolon-separated list of document IDs from
                // the list above instead of YES or NO.
                this.documentConfiguration.put("onlyobverse",
                        "AT_DrivingLicense_2006;AT_DrivingLicense_2014;AT_ResidencePermit_2005");
                // opt-in for advanced detection of the capture process for auto classification
                this.documentConfiguration.put("advanceddetectionenabled", "YES");
                break;
            default:
                documentsToRecognise.add("XX_XX_XXXX");
                this.documentConfiguration.put("onlyobverse", "NO");
                break;
        }

        // Start the VDDocumentCapture
        VDDocumentCapture.startWithDocumentIDs(
                this, bridge.getContext(), documentsToRecognise, this.documentConfiguration);
    }

    /**
     * Mirrors the document flow: stores the call, merges the selfie defaults with the JavaScript
     * parameters, and replaces the shared compression map before the SDK starts.
     */
    public void startSelfieCapture(JSObject params, PluginCall call) {
        selfieCaptureCallback = call;
        selfieConfiguration = getSelfieCaptureConfiguration(params);
        compressionConfiguration = getCompressionConfig(params);

        // Start the VDSelfieCapture
        VDPhotoSelfieCapture.start(this, bridge.getContext(), selfieConfiguration);
    }

    /**
     * Passes a JWS token to the running selfie SDK, which returns its challenge result through
     * VDPhotoSelfieAndChallengeVideoCaptured.
     */
    public void setChallenge(String jwsToken) {
        VDPhotoSelfieCapture.updateChallenge(jwsToken);
    }

    /**
     * Reports the versions of both SDKs under fixed keys so JavaScript can read them without
     * starting a capture.
     */
    public JSObject getVersion() {
        // create versionObject
        JSObject versionObject = new JSObject();
        versionObject.put("VDSelfieCaptureVersion", VDPhotoSelfieCapture.getVersion());
        versionObject.put("VDDocumentCaptureVersion", VDDocumentCapture.getVersion());
        return versionObject;
    }

    /**
     * Each call returns a fresh map, so overrides from one capture never leak into the next.
     */
    private Map<String, String> getDocumentCaptureConfiguration(JSObject settings) {
        Map<String, String> configuration = createDefaultDocumentConfigMap();
        return overrideDefaultConfigWithUserConfig(configuration, settings);
    }

    private Map<String, String> getSelfieCaptureConfiguration(JSObject settings) {
        Map<String, String> configuration = createDefaultSelfieConfigMap();
        return overrideDefaultConfigWithUserConfig(configuration, settings);
    }

    /**
     * All values are strings because the SDK configuration map is Map<String, String>; flags use
     * YES or NO and timings are whole seconds as text.
     */
    private Map<String, String> createDefaultDocumentConfigMap() {
        Map<String, String> configMap = new HashMap<>();
		configMap.put("arrows", "YES");
		configMap.put("capturebrightsdetectionenabled", "NO");
		configMap.put("advanceddetectionenabled", "NO");
		configMap.put("advanceddetectionobversedelay", "6");
		configMap.put("advanceddetectionreversedelay", "6");
		configMap.put("advanceddetectiondeferred", "YES");
		configMap.put("closebutton", "YES");
        configMap.put("fixedrectangle", "YES");
		configMap.put("showdocument", "NO");
		configMap.put("fixedtemplate", "YES");
        configMap.put("onpicturevibration", "NO");
        // Any key present here is treated by the override step as a scalar setting, so adding a
        // default changes how a JavaScript key of the same name is parsed.
        configMap.put("secondsWithoutPicture", "30");
		configMap.put("infoalertshow", "NO");
        configMap.put("obverseflash", "YES");
        configMap.put("savePicturesToPhotoLibrary", "NO");
        configMap.put("shutterbuttonshow", "NO");
        // Default only: startDocumentCapture always overwrites this entry from the selected
        // document type.
        configMap.put("onlyobverse", "YES");
        configMap.put("showtutorial", "NO");
        configMap.put("secondswithoutshutterbuttonobverse", "10");
        configMap.put("secondswithoutshutterbuttonreverse", "10");
        // Localized user-facing texts follow; they can be overridden per key from JavaScript like
        // any other default.
        configMap.put("documentveryclose", "Zu nah!\nBewegen Sie das Gerät weiter vom Ausweis weg.");
        configMap.put("documentveryfar", "Zu weit weg!\nBewegen Sie das Gerät näher an den Ausweis.");
        configMap.put("flashwaitingalert", "Gerät nicht bewegen!");
        configMap.put("obversenotfoundtext", "Vorderseite am vorgegebenen Rahmen ausrichten.");
        configMap.put("passportnotfoundtext", "Reisepass am\nvorgegeben\nRahmen ausrichten.");
        configMap.put("permissionrefused", "Sie haben den Kamerazugriff abgelehnt. Erlauben Sie diesen manuell unter Einstellungen > Mein HoT > Kamera.");
        configMap.put("permissionrefusedtitle", "Berechtigung abgelehnt");
        configMap.put("positivebuttontext", "Weiter");
        configMap.put("reversenotfoundtext", "Jetzt Rückseite fotografieren. Bitte am vorgegebenen Rahmen ausrichten.");
        configMap.put("userinfo", "");
        configMap.put("repeatbuttontext", "Erneut versuchen");
        configMap.put("continuebuttontext", "Weiter");
        configMap.put("checkdocumenttext", "Bitte überprüfen Sie ob das Ausweisdokument lesbar ist und keine Spiegelungen enthält.");
        configMap.put("shutterbuttonmessage", "Tap the button to take the photo");
        configMap.put("infoalert", "Stellen Sie sicher, dass das Foto bei guten Lichtverhältnissen scharf und ohne Spiegelungen oder Schatten aufgenommen wird.");
        configMap.put("infoalertpass", "Stellen Sie sicher, dass das Foto bei guten Lichtverhältnissen scharf und ohne Spiegelungen oder Schatten aufgenommen wird.");
        configMap.put("badqualitypictureinfo", "Die Qualität des Fotos ist nicht ausreichend. Stellen Sie sicher, dass das Foto bei guten Lichtverhältnissen scharf und ohne Spiegelungen oder Schatten aufgenommen wird.");
        configMap.put("brightshelptext", "Vermeiden Sie Spiegelungen auf dem Ausweisdokument.");
        configMap.put("repeatnoflashalert", "Die Qualität des Fotos ist nicht ausreichend. Stellen Sie sicher, dass das Foto bei guten Lichtverhältnissen scharf und ohne Spiegelungen oder Schatten aufgenommen wird.");
        // Colour entries are ARGB or RGB hex strings; the override step lets a nested JavaScript
        // object replace them key by key.
        configMap.put("documentdetectedveryfarcolor", "#094FA4");
        configMap.put("documentdetectedveryclosecolor", "#FC321E");
        configMap.put("documentdetectedoklevel3color", "#7FFFD4");
        configMap.put("documentdetectedoklevel2color", "#3FFF7F");
        configMap.put("documentdetectedoklevel1color", "#00FF00");
        configMap.put("textbackgroundcolor", "#AA000000");
        configMap.put("repeatbuttonbackgroundcolor", "#116466");
        configMap.put("shutterbuttonmessagebackgroundcolor", "#AA000000");
        configMap.put("tickcirclecolor", "#FF424242");
        configMap.put("tickcolor", "#FFFFFFFF");
        configMap.put("validationbackgroundcolor", "#424242");
        configMap.put("arrowcolor1", "#FF006EC1");
        configMap.put("arrowcolor2", "#FF009EE5");
        configMap.put("arrowcolor3", "#FF52BCEC");
        configMap.put("arrowcolor4", "#FF89D1F3");
        configMap.put("arrowcolor5", "#FFB5E5F9");

        return configMap;
    }

    /**
     * Selfie defaults; as with documents, only keys listed here are parsed as scalar overrides,
     * everything else goes through the nested-object path.
     */
    private Map<String, String> createDefaultSelfieConfigMap() {
        Map<String, String> configMap = new HashMap<>();
        configMap.put("closebutton", "YES");
        configMap.put("fixedoval", "YES");
        configMap.put("infoalertshow", "NO");
        configMap.put("mobileoval", "NO");
        configMap.put("orientationopacity", "YES");
        configMap.put("smartselfie", "NO");
        configMap.put("imagequality", "high");
        configMap.put("qualitylevel", "high");
        configMap.put("smiletimeout", "YES");
        configMap.put("showselfie", "YES");
        configMap.put("smiletimeoutseconds", "10");
        configMap.put("smilewarningseconds", "5");
        configMap.put("livephoto", "NO");
        configMap.put("facing", "front");
        configMap.put("savePicturesToPhotoLibrary", "NO");
        configMap.put("veridaslogoshow", "NO");
        configMap.put("showtutorial", "NO");
        configMap.put("facedetectednotcenteredcolor", "#FC321E");
        configMap.put("repeatandcontinuebuttonscolor", "#0060b4");
        configMap.put("textbackgroundcolor", "#AA000000");
        configMap.put("facedetectedokcolor", "#93bc1e");
        configMap.put("fixedovaltextalmostfinished", "Gleich fertig ...");
        configMap.put("fixedovaltextfacecorrect", "Still halten");
        configMap.put("fixedovaltextfacenotfound", "Kein Gesicht erkannt");
        configMap.put("fixedovaltextfacenotcentered", "Gesicht mittig ausrichten");
        configMap.put("fixedovaltextdown", "Weiter nach unten");
        configMap.put("fixedovaltextup", "Weiter nach oben");
        configMap.put("infoalert", "Im folgenden Schritt wird automatisch ein Foto von Ihrem Gesicht aufgenommen, stellen Sie sicher, dass Sie vollständig erkennbar sind.");
        configMap.put("infoalerttitle", "");
        configMap.put("permissionrefused", "Sie müssen den Kamera-Zugriff erlauben.");
        configMap.put("permissionrefusedtitle", "Kamerazugriff abgelehnt");
        configMap.put("positivebuttontext", "Weiter");
        configMap.put("repeatbuttontext", "Nein, erneut versuchen");
        configMap.put("continuebuttontext", "Ja, weiter");
        configMap.put("checkselfietext", "Sind Sie auf dem Foto gut erkennbar?");
        configMap.put("userinfo", "Stellen Sie sicher, dass Ihr Gesicht komplett und mit einem natürlichen Gesichtsausdruck ohne Reflexionen, Schatten oder Ähnlichem aufgenommen wurde.");
        configMap.put("livephotonotavailable", "");
        // The empty default exists so that a jws_token passed from JavaScript is recognised as a
        // known key and copied as a string.
        configMap.put("jws_token", "");
        configMap.put("selfiengaserroralertbuttontext", "Erneut versuchen");
        configMap.put("selfiengaserroralertdescription", "Bitte starten Sie den Prozess erneut. Folgen Sie den Anweisungen um die Validierung erfolgreich abzuschließen. Stellen Sie sicher, dass Sie sich in einer gut beleuchteten Umgebung befinden, ohne dass Ihr Gesicht verdeckt ist.");
        configMap.put("selfiengaserroralertstep1", "Bewegen Sie Ihren Kopf in die angezeigte Richtung.");
        configMap.put("selfiengaserroralertstep2", "Bei korrekter Ausführung hören Sie ein Geräusch.");
        configMap.put("selfiengaserroralertstep3", "Schauen Sie zurück zur Mitte, um fortzufahren.");
        configMap.put("selfiengaserroralerttitle", "Haben Sie Probleme?");
        configMap.put("selfiengastutorialdescription3", "1. Platzieren Sie Ihr Gesicht im Rahmen und warten Sie auf den Countdown. 2. Bewegen Sie Ihr Gesicht leicht in die Richtung 3. Schauen Sie wieder zur Mitte. 4. Der Vorgang wird 2 Mal wiederholt.");
        configMap.put("selfiengastutorialstep3title", "Folgen Sie den Anweisungen");
        configMap.put("challengebottomtext", "Bewegen Sie Ihren Kopf nach unten");
        configMap.put("challengecentertext", "Blicken Sie zurück in die Kamera");
        configMap.put("challengeerrortext", "Der Prozess konnte nicht abgeschlossen werden. Bitte versuchen Sie es erneut.");
        configMap.put("challengelefttext", "Bewegen Sie Ihren Kopf nach links");
        configMap.put("challengerighttext", "Bewegen Sie Ihren Kopf nach rechts");
        configMap.put("challengetoptext", "Bewegen Sie Ihren Kopf nach oben");

        return configMap;
    }

    /**
     * Mutates and returns the given map. Keys already in the map are scalar overrides; other keys
     * are treated as nested objects whose entries are copied in flat. Note that params also carry
     * document, country and compressionConfig, so the compressionConfig object's entries end up in
     * this map as well.
     */
    private Map<String, String> overrideDefaultConfigWithUserConfig(
            Map<String, String> configMap, JSObject userConfig) {
        Iterator<String> keysItr = userConfig.keys();

        while (keysItr.hasNext()) {
            String key = keysItr.next();
            // Only known keys reach the boolean-or-string branch, so a misspelt top-level key is
            // silently dropped unless its value is an object.
            if (configMap.containsKey(key)) {
                // this is a boolean or string value
                try {
                    // org.json accepts true and false, including as strings, and maps them to YES
                    // or NO, so a JavaScript value of true becomes "YES".
                    configMap.put(key, userConfig.getBoolean(key) ? "YES" : "NO");
                } catch (JSONException e) {
                    // Any other value type makes getBoolean throw, and the value is stored in
                    // string form with an empty fallback.
                    configMap.put(key, userConfig.getString(key, ""));
                }
            } else {
                // probably "customization" settings object. Parse sub values
                JSObject userConfigObj = userConfig.getJSObject(key);
                // Non-object values for unknown keys are skipped by this null check.
                if (userConfigObj != null) {
                    Iterator<String> configObjKeysItr = userConfigObj.keys();
                    while (configObjKeysItr.hasNext()) {
                        String colorKey = configObjKeysItr.next();
                        // Nested entries are copied without checking them against the defaults, so
                        // they can add keys the defaults never set.
                        configMap.put(colorKey, userConfigObj.getString(colorKey));
                    }
                }
            }
        }

        return configMap;
    }

    /**
     * Starts from fixed defaults (no compression, quality 50, no resizing, 1600 by 1200 pixels)
     * and overrides only those five keys from the optional compressionConfig object.
     */
    private Map<String, Object> getCompressionConfig(JSObject settings) {
        Map<String, Object> configMap = new HashMap<>();

        configMap.put("enableCompression", false);
        configMap.put("jpegCompressionQuality", 50);
        configMap.put("enableResizing", false);
        configMap.put("maxWidthInPx", 1600);
        configMap.put("maxHeightInPx", 1200);

        JSObject compressionConfig = settings.getJSObject("compressionConfig");
        if (compressionConfig != null) {
            Iterator<String> keysItr = compressionConfig.keys();

            for (; keysItr.hasNext();) {
                String key = keysItr.next();
                if (configMap.containsKey(key)) {
                    // Type is chosen by key name so that the casts in the result builders stay
                    // valid: booleans for the two flags, integers for the rest.
                    if (key.equals("enableCompression") || key.equals("enableResizing")) {
                        configMap.put(key, compressionConfig.getBoolean(key, false));
                    } else {
                        // The fallback 0 passed to the getter would become a JPEG quality of 0 or
                        // a zero bound if a numeric key held a non-integer value.
                        configMap.put(key, compressionConfig.getInteger(key, 0));
                    }
                }
            }
        }

        return configMap;
    }

    /**
     * For a ByteArrayInputStream, available() is the exact number of unread bytes, so one read
     * fills the array; an IOException only logs and returns the array as filled so far.
     */
    private byte[] byteArrayInputStreamToByteArray(ByteArrayInputStream bais) {
        byte[] bytes = new byte[bais.available()];
        try {
            bais.read(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Window flags are changed on the UI thread via runOnUiThread, so this can be called from SDK
     * callbacks on other threads.
     */
    public void setKeepScreenOnLayoutFlag(boolean enabled) {
        bridge.getActivity().runOnUiThread(() -> {
            Window window = bridge.getActivity().getWindow();
            if (enabled) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    /**
     * Fits the image inside maxWidth by maxHeight while keeping its aspect ratio, scaling along
     * the side that overflows more. A 3000 by 4000 portrait against 1600 by 1200 has ratio 0.75 <
     * 1.33, so width becomes 1200/4000 × 3000 = 900 and height 1200.
     */
    private Bitmap resizeBitmap(Bitmap image, int maxWidth, int maxHeight) {
        int width = image.getWidth();
        int height = image.getHeight();

        double imageRatio = (double) width / height;
        double maxRatio = (double) maxWidth / maxHeight;

        // An image already within both bounds keeps its size; createScaledBitmap below still
        // produces a bitmap of the same dimensions.
        if (height > maxHeight || width > maxWidth) {
            if (imageRatio < maxRatio) {
                width = (int) ((double) maxHeight / height * width);
                height = maxHeight;
            } else if (imageRatio > maxRatio) {
                // Landscape case: a 4000 by 2000 image (ratio 2.0) against 1600 by 1200 gives
                // height 1600/4000 × 2000 = 800 and width 1600.
                height = (int) ((double) maxWidth / width * height);
                width = maxWidth;
            } else {
                // Equal ratios, such as 4000 by 3000 against 1600 by 1200, scale exactly to the
                // bounds.
                width = maxWidth;
                height = maxHeight;
            }
        }

        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Decodes the bytes, optionally resizes, always re-encodes as JPEG at the configured quality
     * and optionally saves to the gallery. The JPEG re-encoding happens whenever this method runs,
     * even if only resizing or gallery saving was requested.
     */
    private byte[] compressAndResizeImage(
            byte[] capturedImage, boolean resize, boolean saveToPhotoGallery) {
        try {
            int jpegCompressionQuality = (int) compressionConfiguration.get("jpegCompressionQuality");
            // decodeByteArray returns null for bytes it cannot decode; the next bitmap call then
            // throws NullPointerException, which the outer catch turns into returning the original
            // bytes.
            Bitmap image = BitmapFactory.decodeByteArray(capturedImage, 0, capturedImage.length);

            if (resize) {
                image = resizeBitmap(
                        image,
                        (int) compressionConfiguration.get("maxWidthInPx"),
                        (int) compressionConfiguration.get("maxHeightInPx"));
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, jpegCompressionQuality, baos);
            byte[] compressedImage;

            // Saving happens only with the storage write permission granted; without it the image
            // is still compressed and returned, just not stored.
            if (saveToPhotoGallery && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Context context = bridge.getContext();
                // The saved picture is the possibly resized bitmap, not the JPEG bytes, titled
                // with the current time in milliseconds.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), image, System.currentTimeMillis() + "", "");
            }

            // Recycling must come after insertImage, because a recycled bitmap can no longer be
            // drawn or stored; the JPEG bytes are already in baos at this point.
            image.recycle();
            compressedImage = baos.toByteArray();
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return compressedImage;
        } catch (NullPointerException e) {
            return capturedImage;
        }
    }

    /**
     * Returns base64 text for JavaScript. Re-encoding happens if any of the three flags is set;
     * otherwise the captured bytes are encoded untouched.
     */
    private String processImage(
            byte[] capturedImage, boolean compress, boolean resize, boolean saveToPhotoGallery) {
        byte[] imageBytes =
                (compress || resize || saveToPhotoGallery)
                        ? compressAndResizeImage(capturedImage, resize, saveToPhotoGallery)
                        : capturedImage;
        // Base64.DEFAULT inserts line breaks into long output, so the JavaScript side receives
        // wrapped base64.
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * Uses the shared compression settings and the selfie map's gallery flag, which is "YES" only
     * when set that way by default or override.
     */
    private JSObject buildSelfieResult(final byte[] capturedImage) {
        final String processedImage =
                processImage(
                        capturedImage,
                        (boolean) compressionConfiguration.get("enableCompression"),
                        (boolean) compressionConfiguration.get("enableResizing"),
                        Objects.equals(selfieConfiguration.get("savePicturesToPhotoLibrary"), "YES"));
        JSObject result = new JSObject();
        result.put("image", processedImage);
        return result;
    }

    /**
     * The challenge video is base64-encoded as is, with none of the compression, resizing or
     * gallery options applied.
     */
    private JSObject buildChallengeVideoResult(byte[] video, String challengeWebVTT) {
        String encodedVideo = Base64.encodeToString(video, Base64.DEFAULT);

        JSObject result = new JSObject();
        result.put("video", encodedVideo);
        result.put("challengeWebVTT", challengeWebVTT);
        return result;
    }

    /**
     * captureType is sent as its enum ordinal and the recognised documents as an array of their
     * IDs, so JavaScript must use the same ordinal order as the SDK enum.
     */
    private JSObject buildDocumentResult(
            byte[] capturedImage,
            VDEnums.VDCaptureType captureType,
            List<VDDocument> documentTypes) {
        final String processedImage =
                processImage(
                        capturedImage,
                        (boolean) compressionConfiguration.get("enableCompression"),
                        (boolean) compressionConfiguration.get("enableResizing"),
                        Objects.equals(documentConfiguration.get("savePicturesToPhotoLibrary"), "YES"));
        JSObject result = new JSObject();
        result.put("image", processedImage);
        result.put("captureType", captureType.ordinal());
        JSArray documentTypesArray = new JSArray();
        for (VDDocument documentType : documentTypes) {
            documentTypesArray.put(documentType.getID());
        }
        result.put("documentType", documentTypesArray);
        return result;
    }

    /**
     * checkCallingOrSelfPermission also counts permissions of this app's own process, which is the
     * case here since the SDK calls back in-process.
     */
    private boolean hasPermission(String permission) {
        final Context context = bridge.getContext();
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Resolves the pending document call with the processed image; the stored call must still be
     * set, so this has to arrive before VDDocumentCaptureFinished clears it.
     */
    @Override
    public void VDDocumentCaptured(
            byte[] image, VDEnums.VDCaptureType captureType, List<VDDocument> documentTypes) {
        JSObject result = buildDocumentResult(image, captureType, documentTypes);
        documentCaptureCallback.resolve(result);
    }

    /**
     * The stream overload does not touch the pending call; only the byte-array overload above
     * resolves it.
     */
    @Override
    public void VDDocumentCaptured(
            ByteArrayInputStream is,
            VDEnums.VDCaptureType captureType,
            List<VDEnums.VDDocumentType> documentTypes) {
    }

    /**
     * Cut-image results are not forwarded to JavaScript.
     */
    @Override
    public void VDDocumentCutCaptured(
            byte[] image, VDEnums.VDCaptureType captureType, List<VDDocument> documentTypes) {
    }

    @Override
    public void VDDocumentCutCaptured(
            ByteArrayInputStream is,
            VDEnums.VDCaptureType captureType,
            List<VDEnums.VDDocumentType> documentTypes) {
    }

    /**
     * Runs after the capture ends. An unfinished process rejects with the aborted error; in both
     * cases the event is emitted, the call is released and the screen may turn off again.
     */
    @Override
    public void VDDocumentCaptureFinished(boolean processFinished) {
        if (!processFinished) {
            documentCaptureCallback.reject(
                    ZenratroSdksPluginError.CAPTURE_ABORTED.message,
                    ZenratroSdksPluginError.CAPTURE_ABORTED.code);
        }
        // The listener event is sent through the plugin instance registered under this name, since
        // only the plugin can notify JavaScript listeners.
        ZenratroSdksPlugin instance = ((ZenratroSdksPlugin) bridge.getPlugin("ZenratroSdks").getInstance());
        instance.notifyListeners("documentCaptureFinished");
        // Release must come before the field is nulled, and any resolve or reject must precede
        // both, or the saved call would stay held by the bridge.
        bridge.releaseCall(documentCaptureCallback);
        documentCaptureCallback = null;
        setKeepScreenOnLayoutFlag(false);
    }

    /**
     * Only the selfie image is returned; the separate face image stream is ignored.
     */
    @Override
    public void VDPhotoSelfieAndFaceCaptured(
            ByteArrayInputStream selfieImageStream, ByteArrayInputStream faceImageStream) {
        byte[] image = byteArrayInputStreamToByteArray(selfieImageStream);
        JSObject result = buildSelfieResult(image);
        selfieCaptureCallback.resolve(result);
    }

    /**
     * The byte-array overload leaves the pending call as is; results reach JavaScript through the
     * stream overload above.
     */
    @Override
    public void VDPhotoSelfieAndFaceCaptured(byte[] selfieImage, byte[] faceImage) {
    }

    /**
     * Live-detection results are not forwarded, so the call is settled only by the finished
     * callback in that path.
     */
    @Override
    public void VDPhotoSelfieAndFaceCapturedWithLiveDetection(
            ByteArrayInputStream selfieImageStream, ByteArrayInputStream faceImageStream) {
    }

    @Override
    public void VDPhotoSelfieAndFaceCapturedWithLiveDetection(
            byte[] selfieImage, byte[] faceImage) {
    }

    /**
     * Same clean-up order as the document flow, but no listener event is emitted when a selfie
     * capture ends.
     */
    @Override
    public void VDPhotoSelfieFinished(boolean processFinished) {
        if (!processFinished) {
            selfieCaptureCallback.reject(
                    ZenratroSdksPluginError.CAPTURE_ABORTED.message,
                    ZenratroSdksPluginError.CAPTURE_ABORTED.code);
        }
        bridge.releaseCall(selfieCaptureCallback);
        selfieCaptureCallback = null;
        setKeepScreenOnLayoutFlag(false);
    }

    /**
     * Resolves the selfie call with the challenge video and its WebVTT track instead of an image;
     * the stream overload below does not.
     */
    @Override
    public void VDPhotoSelfieAndChallengeVideoCaptured(
            byte[] video, String challengeWebVTT) {
        JSObject result = buildChallengeVideoResult(video, challengeWebVTT);
        selfieCaptureCallback.resolve(result);
    }

    @Override
    public void VDPhotoSelfieAndChallengeVideoCaptured(
            ByteArrayInputStream videoStream, String newChallengeWebVTT) {
    }

    /**
     * Only emits an event; the pending selfie call stays open until VDPhotoSelfieFinished settles
     * and releases it.
     */
    @Override
    public void VDPhotoSelfieChallengeFinishedWithError() {
        ZenratroSdksPlugin instance = ((ZenratroSdksPlugin) bridge.getPlugin("ZenratroSdks").getInstance());
        instance.notifyListeners("challengeFailed");
    }

    /**
     * The time without a photo is reported by the SDK but not passed on to JavaScript.
     */
    @Override
    public void VDTimeWithoutPhotoTaken(int timeWithoutPhoto, VDEnums.VDCaptureType vdCaptureType) {
    }
}
