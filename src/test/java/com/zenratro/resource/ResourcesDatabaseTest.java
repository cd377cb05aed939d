/*
 * Checks, under Robolectric, what the blocking resources database gives as per-country id lists
 * and as document lookups, and that LegacyIdUtil maps legacy numbers and document ids into each
 * other. Every test reaches the database through database(), which calls
 * CommonLibraryDepInjector.init with the Robolectric application before fetching it. release()
 * calls releaseResources after each test, so the next test's first database() call runs init
 * again.
 */
package com.zenratro.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenratro.di.CommonLibraryDepInjector;
import com.zenratro.lib.entities.resources.Document;
import com.zenratro.resource.database.IBlockingResourcesDatabase;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesDatabaseTest {

    /**
     * Ids the lookup test requires to be found, not pass-alone, with obverse detection parameters
     * and a country code equal to their first two characters. AT_DrivingLicense_2004 is in the AT
     * list but not here, so those checks skip it.
     */
    private static final List<String> AUTO_CLASSIFICATION = Arrays.asList(
            "AT_DrivingLicense_2006", "AT_DrivingLicense_2014", "AT_IDCard_2002", "AT_IDCard_2010",
            "AT_IDCard_2021", "AT_ResidencePermit_2005", "AT_ResidencePermit_2011", "AT_ResidencePermit_2020",
            "DE_IDCard_2007", "DE_IDCard_2010", "HR_IDCard_2003", "HR_IDCard_2015", "HU_IDCard_2000",
            "HU_IDCard_2015", "RO_IDCard_2009", "ES_IDCard_2006", "ES_IDCard_2015", "ES_IDCard_2021",
            "ES_ResidencePermit_2007", "ES_ResidencePermit_2010", "ES_ResidencePermit_2011", "ES_ResidencePermit_2020");

    private IBlockingResourcesDatabase database() {
        CommonLibraryDepInjector.init(RuntimeEnvironment.getApplication());
        return CommonLibraryDepInjector.getBlockingResourcesDatabase();
    }

    @After
    public void release() throws InterruptedException {
        CommonLibraryDepInjector.releaseResources();
    }

    @Test
    public void countriesMapToTheirDocuments() {
        Map<String, List<String>> countries = database().getDocumentIdsByCountryMap();
        // List equality checks order too, so the database must return the Austrian ids in exactly
        // this sequence: ID cards first, then driving licences, then residence permits.
        assertEquals(Arrays.asList("AT_IDCard_2002", "AT_IDCard_2010", "AT_IDCard_2021", "AT_DrivingLicense_2004",
                "AT_DrivingLicense_2006", "AT_DrivingLicense_2014", "AT_ResidencePermit_2005",
                "AT_ResidencePermit_2011", "AT_ResidencePermit_2020"), countries.get("AT"));
        assertEquals(Arrays.asList("DE_IDCard_2007", "DE_IDCard_2010"), countries.get("DE"));
        for (String country : Arrays.asList("ES", "HR", "HU", "RO")) {
            assertFalse(country, countries.get(country).isEmpty());
        }
        // An unknown country code gives null, not an empty list.
        assertNull(countries.get("XX"));
    }

    @Test
    public void everyIdTheAppPassesIsKnownWithDetectionParameters() {
        IBlockingResourcesDatabase db = database();
        for (String id : AUTO_CLASSIFICATION) {
            Document document = db.getDocumentById(id);
            assertFalse(id, document.getMustBePasseAlone());
            assertNotNull(id, document.getObverse().getDetectionParameters());
            // For example, "HR_IDCard_2015" must report the country code "HR".
            assertEquals(id.substring(0, 2), document.getCountryIsoCode());
        }
        Document passport = db.getDocumentById("XX_Passport_YYYY");
        assertTrue(passport.getMustBePasseAlone());
        assertNull(passport.getReverse());
        // A delta of 0 demands exactly the double 1.42.
        assertEquals(1.42, passport.getAspectRatio(), 0);
        assertNotNull(db.getDocumentById("AT_IDCard_2021").getReverse().getDetectionParameters());
        // An unknown id and a null id both give null instead of throwing.
        assertNull(db.getDocumentById("AT_Unknown_1999"));
        assertNull(db.getDocumentById(null));
    }

    @Test
    public void legacyIdsMapBothWays() {
        for (String id : database().getDocumentIdsByCountryMap().get("AT")) {
            // Each Austrian id, AT_DrivingLicense_2004 included, must come back unchanged after
            // the trip to its legacy number and back.
            assertEquals(id, LegacyIdUtil.getDocumentIdFromLegacyId(LegacyIdUtil.getLegacyIdFromDocumentId(id)));
        }
        // Legacy number 0 is the passport placeholder; -1 and 1000 map to no document, and an
        // unknown document id has no legacy number.
        assertEquals("XX_Passport_YYYY", LegacyIdUtil.getDocumentIdFromLegacyId(0));
        assertNull(LegacyIdUtil.getDocumentIdFromLegacyId(-1));
        assertNull(LegacyIdUtil.getDocumentIdFromLegacyId(1000));
        assertNull(LegacyIdUtil.getLegacyIdFromDocumentId("AT_Unknown_1999"));
    }
}
