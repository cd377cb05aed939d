/*
 * Pins enum facts that the capture code depends on: the ordinals at which the analysing states
 * sit, the face and flags of some capture states, and the mapping between document type ordinals
 * and legacy document ids. Neither test starts a capture or uses Robolectric.
 */
package com.talbetro.vddocumentcapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talbetro.vddocumentcapture.document.DocumentFace;
import com.talbetro.vddocumentcapture.other.VDEnums.VDDocumentType;
import com.zenratro.resource.LegacyIdUtil;

import org.junit.Test;

public class CaptureRulesTest {

    @Test
    public void onPictureForStateFindsTheAnalysingStatesAtTheOrdinalsItSwitchesOn() {
        // Code that switches on these ordinals goes wrong if constants are inserted before them;
        // these asserts catch such a shift.
        assertEquals(CaptureState.ANALYZING_OBVERSE_WITHOUT_FLASH, CaptureState.values()[5]);
        assertEquals(CaptureState.ANALYZING_OBVERSE_WITH_FLASH, CaptureState.values()[6]);
        assertEquals(CaptureState.ANALYZING_REVERSE_WITHOUT_FLASH, CaptureState.values()[8]);
        assertEquals(CaptureState.ANALYZING_REVERSE_WITH_FLASH, CaptureState.values()[9]);
        // a passport is searched on the obverse; only the flash states shoot with flash
        assertEquals(DocumentFace.OBVERSE, CaptureState.SEARCHING_PASSPORT_WITHOUT_FLASH.face);
        // A reverse search state has both its reverse and detectsDocument flags set.
        assertTrue(CaptureState.SEARCHING_REVERSE_WITHOUT_FLASH.reverse && CaptureState.SEARCHING_REVERSE_WITHOUT_FLASH.detectsDocument);
        assertTrue(CaptureState.ANALYZING_REVERSE_WITH_FLASH.flashEnabled);
        assertFalse(CaptureState.ANALYZING_OBVERSE_WITHOUT_FLASH.flashEnabled || CaptureState.ANALYZING_OBVERSE_WITHOUT_FLASH.processesPreview);
    }

    @Test
    public void documentTypesFollowTheLegacyIds() {
        // VD_PASSPORT must stay at ordinal 0, and its getOrdinal maps back to the passport's
        // document id.
        assertEquals(0, VDDocumentType.VD_PASSPORT.ordinal());
        assertEquals("XX_Passport_YYYY", LegacyIdUtil.getDocumentIdFromLegacyId(VDDocumentType.VD_PASSPORT.getOrdinal()));
        // fromInt turns the legacy id of a document id into the matching document type.
        assertEquals(VDDocumentType.VD_AT_IDCARD_2021, VDDocumentType.fromInt(LegacyIdUtil.getLegacyIdFromDocumentId("AT_IDCard_2021")));
        assertEquals(VDDocumentType.VD_RO_IDCARD_2009, VDDocumentType.fromInt(LegacyIdUtil.getLegacyIdFromDocumentId("RO_IDCard_2009")));
        // fromInt given the error type's own ordinal returns the error type.
        assertEquals(VDDocumentType.VD_ERROR_DOCUMENT, VDDocumentType.fromInt(VDDocumentType.VD_ERROR_DOCUMENT.ordinal()));
    }
}
