/*
 * Builds document detection settings from the resources database for one capture type and one
 * document side. The database helper initialises the dependency injector with the Robolectric
 * application and returns its blocking database, and the After method releases it. The test checks
 * parameters for a known id, the bare fallback for an unknown id, lookup of a list, and the error
 * raised for a known document that lacks the requested side.
 */
package com.zenratro.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.zenratro.di.CommonLibraryDepInjector;
import com.zenratro.lib.entities.resources.Side;
import com.zenratro.resource.database.IBlockingResourcesDatabase;
import com.zenratro.vdlibraryimageprocessing.CaptureType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DocumentConfigurationProviderTest {

    /**
     * Initialisation has to come before the database is fetched; it runs for each provider built,
     * and the resources are freed once after the test.
     */
    private static IBlockingResourcesDatabase database() {
        CommonLibraryDepInjector.init(RuntimeEnvironment.getApplication());
        return CommonLibraryDepInjector.getBlockingResourcesDatabase();
    }

    @After
    public void release() throws InterruptedException {
        CommonLibraryDepInjector.releaseResources();
    }

    @Test
    public void aKnownDocumentGetsItsSideParametersAndAnUnknownOneOnlyItsId() {
        DocumentConfigurationProvider video = new DocumentConfigurationProvider(CaptureType.VIDEO, Side.REVERSE, database());
        DetectableObjectConfiguration card = video.get("AT_IDCard_2010");
        assertEquals("AT_IDCard_2010", card.getId());
        // VIDEO on the reverse side gives pyramid range 3 and divisor 3.0, while DOCUMENT on the
        // obverse side gives 4.0 for the same id, so the parameters depend on capture type and
        // side.
        assertEquals(3, card.getPyramidRange());
        assertEquals(3.0, card.getMinDivisorHeight(), 0.0);
        assertNull(card.getTemplate());
        assertEquals(4.0, new DocumentConfigurationProvider(CaptureType.DOCUMENT, Side.OBVERSE, database())
                .get("AT_IDCard_2010").getMinDivisorHeight(), 0.0);

        // An id the database does not know still gets a configuration holding just that id, with
        // pyramid range 0.
        DetectableObjectConfiguration unknown = video.get("XX_Unknown_0000");
        assertEquals("XX_Unknown_0000", unknown.getId());
        assertEquals(0, unknown.getPyramidRange());
        // A list lookup keeps first-seen order and drops the repeated AT_IDCard_2010, so the map
        // ends up with two keys.
        assertEquals(Arrays.asList("AT_IDCard_2010", "XX_Unknown_0000"), Arrays.asList(video.get(
                Arrays.asList("AT_IDCard_2010", "XX_Unknown_0000", "AT_IDCard_2010")).getConfigurations().keySet().toArray()));
        // A known document without the side asked for is an error, not an unknown document.
        assertThrows(IllegalArgumentException.class, () -> video.get("AT_DrivingLicense_2004"));
    }
}
