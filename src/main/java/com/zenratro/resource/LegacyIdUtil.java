package com.zenratro.resource;

import java.util.Arrays;
import java.util.List;

/**
 * Maps the numeric document ids of the deprecated API to document ids and back.
 */
public final class LegacyIdUtil {

	/**
	 * The legacy id of a document is its index here.
	 */
	private static final List<String> DOCUMENT_IDS = Arrays.asList(
			"XX_Passport_YYYY",
			"AT_IDCard_2002",
			"AT_IDCard_2010",
			"AT_IDCard_2021",
			"AT_DrivingLicense_2004",
			"AT_DrivingLicense_2006",
			"AT_DrivingLicense_2014",
			"AT_ResidencePermit_2005",
			"AT_ResidencePermit_2011",
			"AT_ResidencePermit_2020",
			"DE_IDCard_2007",
			"DE_IDCard_2010",
			"ES_IDCard_2006",
			"ES_IDCard_2015",
			"ES_IDCard_2021",
			"ES_ResidencePermit_2007",
			"ES_ResidencePermit_2010",
			"ES_ResidencePermit_2011",
			"ES_ResidencePermit_2020",
			"HR_IDCard_2003",
			"HR_IDCard_2015",
			"HU_IDCard_2000",
			"HU_IDCard_2015",
			"RO_IDCard_2009",
			"XX_XX_XXXX");

	private LegacyIdUtil() {
	}

	/**
	 * Null for a number that names no document.
	 */
	public static String getDocumentIdFromLegacyId(final int legacyId) {
		return legacyId >= 0 && legacyId < DOCUMENT_IDS.size() ? DOCUMENT_IDS.get(legacyId) : null;
	}

	/**
	 * Null for a document without a legacy id.
	 */
	public static Integer getLegacyIdFromDocumentId(final String documentId) {
		final int legacyId = DOCUMENT_IDS.indexOf(documentId);
		return legacyId < 0 ? null : legacyId;
	}
}
