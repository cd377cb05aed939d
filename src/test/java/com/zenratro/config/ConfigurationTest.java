/*
 * Exercises the key-value configuration: defaults read from the Android resources, a string map
 * loaded over them, and typed getters that parse each stored string when it is asked for. The load
 * helper builds the map from alternating key and value arguments and loads it into a fresh
 * document configuration. The tests cover the parsing rules per type, the separate exception
 * raised for each kind of bad value or missing key, and the two forms of the only-obverse setting.
 */
package com.zenratro.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.talbetro.vddocumentcapture.config.VDDocumentConfiguration;
import com.talbetro.vdphotoselfiecapture.config.VDPhotoSelfieConfiguration;
import com.zenratro.display.DisplayOrientation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    /**
     * Robolectric's application resources supply the defaults that each configuration starts from.
     */
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    /**
     * Takes arguments in key, value pairs; with a repeated key, the later value replaces the
     * earlier one in the map before load sees it.
     */
    private VDDocumentConfiguration load(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        VDDocumentConfiguration configuration = new VDDocumentConfiguration(res);
        configuration.load(map);
        return configuration;
    }

    @Test
    public void defaultsComeFromTheResources() throws Exception {
        VDDocumentConfiguration document = new VDDocumentConfiguration(res);
        // These keys are present from the defaults alone, with nothing loaded.
        assertTrue(document.getKeys().containsAll(Arrays.asList("showtutorial", "screenorientation", "onlyobverse")));
        assertEquals("Take a selfie",
                new VDPhotoSelfieConfiguration(res).getString("selfietutorialgeneraltitle"));
        // A default colour is returned as a packed ARGB int, here with full alpha.
        assertEquals(0xFFFC321E, document.getColor("documentdetectedveryclosecolor"));
    }

    @Test
    public void valuesAreParsedByType() throws Exception {
        // "YES", "no" and "true" show that booleans ignore case; "custom" is not among the
        // defaults but is still stored and read back.
        Configuration c = load("showtutorial", "YES", "showdocument", "no", "cutimage", "true",
                "megapixels", " 8 ", "validatedocumentbuttonswidthdivisor", "2.5",
                "tickcolor", "#102030", "tickcirclecolor", "#80102030",
                "screenorientation", "Landscape", "custom", "kept");
        assertTrue(c.getBoolean("showtutorial"));
        assertFalse(c.getBoolean("showdocument"));
        assertTrue(c.getBoolean("cutimage"));
        // The same " 8 " reads as int 8 and as double 8.0, so surrounding spaces are dropped
        // before parsing.
        assertEquals(8, c.getInteger("megapixels"));
        assertEquals(8.0, c.getDouble("megapixels"), 0);
        assertEquals(2.5f, c.getFloat("validatedocumentbuttonswidthdivisor"), 0);
        // Six hex digits (#RRGGBB) get an alpha of FF, while eight digits (#AARRGGBB) keep their
        // own, 0x80 here.
        assertEquals(0xFF102030, c.getColor("tickcolor"));
        assertEquals(0x80102030, c.getColor("tickcirclecolor"));
        // "Landscape" maps to LANDSCAPE, so the orientation name is matched without regard to
        // case.
        assertEquals(DisplayOrientation.LANDSCAPE, c.getDisplayOrientation("screenorientation"));
        assertEquals("kept", c.getString("custom"));
    }

    @Test
    public void badValuesThrowTheirOwnException() {
        // "#12345" has five hex digits, neither six nor eight, and a colour name such as "red" is
        // refused as well.
        Configuration c = load("tickcolor", "#12345", "arrowcolor1", "red", "screenorientation", "upside");
        // A missing key throws from every getter rather than returning a default.
        assertThrows(PropertyNameNotFoundException.class, () -> c.getString("nokey"));
        assertThrows(PropertyNameNotFoundException.class, () -> c.getColor("nokey"));
        assertThrows(IllegalColorValueException.class, () -> c.getColor("tickcolor"));
        assertThrows(IllegalColorValueException.class, () -> c.getColor("arrowcolor1"));
        assertThrows(InvalidDisplayOrientationException.class, () -> c.getDisplayOrientation("screenorientation"));
    }

    @Test
    public void onlyObverseIsAFlagOrAList() {
        // onlyobverse holds either a yes/no flag or a semicolon-separated list of document ids.
        assertTrue(load("onlyobverse", "YES").isOnlyObverseBooleanAndTrue());
        // A false flag leaves the document list null, not empty.
        assertNull(load("onlyobverse", "NO").getOnlyObverseDocuments());
        // A value that is not a flag word is split on ';' into ids in their given order, and the
        // flag reads false.
        VDDocumentConfiguration list = load("onlyobverse", "AT_DrivingLicense_2006;AT_ResidencePermit_2005");
        assertFalse(list.isOnlyObverseBooleanAndTrue());
        assertEquals(Arrays.asList("AT_DrivingLicense_2006", "AT_ResidencePermit_2005"), list.getOnlyObverseDocuments());
    }
}
