/*
 * Calls the document capture SDK's static entry points directly, with the Robolectric application
 * as context and no Host. Country documents and configuration keys are checked against the SDK's
 * data and resources. startWithDocumentIDs is checked for how it filters the caller's id list, for
 * leaving that list unchanged, and for ending at once, unsuccessfully, on a bad orientation
 * setting. release stops any session and frees the shared library resources after each test.
 */
package com.talbetro.vddocumentcapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talbetro.vddocumentcapture.other.VDDocument;
import com.talbetro.vddocumentcapture.other.VDEnums;
import com.talbetro.vdphotoselfiecapture.VDPhotoSelfieCapture;
import com.zenratro.di.CommonLibraryDepInjector;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDKs' public lookups answer from the documents data and the resources. */
@RunWith(RobolectricTestRunner.class)
public class SdkEntryPointsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects the finish callbacks from delegate; delegate ignores all its other callbacks.
     */
    private final List<String> calls = new ArrayList<>();

    private final VDDocumentCapture.IVDDocumentCapture delegate = new VDDocumentCapture.IVDDocumentCapture() {
        @Override public void VDDocumentCaptureFinished(boolean success) { calls.add("finished " + success); }
        @Override public void VDDocumentCaptured(ByteArrayInputStream in, VDEnums.VDCaptureType type, List<VDEnums.VDDocumentType> documents) { }
        @Override public void VDDocumentCaptured(byte[] image, VDEnums.VDCaptureType type, List<VDDocument> documents) { }
        @Override public void VDDocumentCutCaptured(ByteArrayInputStream in, VDEnums.VDCaptureType type, List<VDEnums.VDDocumentType> documents) { }
        @Override public void VDDocumentCutCaptured(byte[] image, VDEnums.VDCaptureType type, List<VDDocument> documents) { }
        @Override public void VDTimeWithoutPhotoTaken(int time, VDEnums.VDCaptureType type) { }
    };

    @After
    public void release() throws Exception {
        VDDocumentCapture.stop(context);
        CommonLibraryDepInjector.releaseResources();
    }

    @Test
    public void countryDocumentsAndConfigurationKeysComeFromTheDataAndResources() {
        // The map is keyed by country code; get gives null for a code that isn't in it.
        List<String> austrian = VDDocumentCapture.getCountryDocuments(context).get("AT");
        assertTrue(austrian.contains("AT_IDCard_2010"));
        assertFalse(austrian.contains("DE_IDCard_2010"));
        assertTrue(VDDocumentCapture.getConfigurationKeys(context).contains("onlyobverse"));
        assertTrue(VDPhotoSelfieCapture.getConfigurationKeys(context).contains("livephoto"));
    }

    @Test
    public void aDocumentThatMustBePassedAloneIsLeftOutOfALongerList() {
        // A separate no-op delegate is enough, since this test checks only the stored document
        // list.
        VDDocumentCapture.startWithDocumentIDs(new VDDocumentCapture.IVDDocumentCapture() {
            @Override public void VDDocumentCaptureFinished(boolean success) { }
            @Override public void VDDocumentCaptured(ByteArrayInputStream in, VDEnums.VDCaptureType type, List<VDEnums.VDDocumentType> documents) { }
            @Override public void VDDocumentCaptured(byte[] image, VDEnums.VDCaptureType type, List<VDDocument> documents) { }
            @Override public void VDDocumentCutCaptured(ByteArrayInputStream in, VDEnums.VDCaptureType type, List<VDEnums.VDDocumentType> documents) { }
            @Override public void VDDocumentCutCaptured(byte[] image, VDEnums.VDCaptureType type, List<VDDocument> documents) { }
            @Override public void VDTimeWithoutPhotoTaken(int time, VDEnums.VDCaptureType type) { }
        }, context, Arrays.asList("XX_Passport_YYYY", "AT_IDCard_2010"), new HashMap<>());
        // mDocuments is read as a static field. The passport, which must be passed alone, is
        // dropped from the two-item list.
        assertEquals(List.of("AT_IDCard_2010"), VDDocumentCapture.mDocuments);
    }

    @Test
    public void theCallersListOfOneDocumentIsLeftAsItWasWhenTheSessionEnds() {
        // A mutable copy, so any change that start or stop made to the caller's list would show in
        // the assert.
        List<String> ids = new ArrayList<>(List.of("XX_Passport_YYYY"));
        VDDocumentCapture.startWithDocumentIDs(delegate, context, ids, new HashMap<>());
        VDDocumentCapture.stop(context);
        assertEquals(List.of("XX_Passport_YYYY"), ids);
    }

    @Test
    public void anInvalidTutorialOrCaptureOrientationEndsTheSessionUnsuccessfully() {
        // The tutorial orientation "upright" is rejected with finished false. calls is checked
        // without settling, so the delegate is told within this call.
        VDDocumentCapture.startWithDocumentIDs(delegate, context, List.of("XX_Passport_YYYY"),
                Map.of("showtutorial", "YES", "tutorialscreenorientation", "upright"));
        assertEquals(List.of("finished false"), calls);
        // The capture's own screenorientation is checked the same way.
        VDDocumentCapture.startWithDocumentIDs(delegate, context, List.of("XX_Passport_YYYY"), Map.of("screenorientation", "upright"));
        assertEquals(List.of("finished false", "finished false"), calls);
        assertFalse(VDDocumentCapture.isStarted());
    }
}
