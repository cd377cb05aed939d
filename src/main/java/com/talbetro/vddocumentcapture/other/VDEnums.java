package com.talbetro.vddocumentcapture.other;

/**
 * Enumerations of the document capture API.
 */
public final class VDEnums {

	private VDEnums() {
	}

	/**
	 * The picture a capture delivers: face and flash. The ordinal reaches the web page as the
	 * capture type.
	 */
	public enum VDCaptureType {
		VD_OBVERSE_WITHOUT_FLASH(true, true, false),
		VD_OBVERSE_WITH_FLASH(true, false, false),
		VD_REVERSE_WITHOUT_FLASH(false, true, false),
		VD_REVERSE_WITH_FLASH(false, false, false),
		VD_OBVERSE_PASSPORT_WITHOUT_FLASH(true, true, true);

		public final boolean isObverse;
		public final boolean isReverse;
		public final boolean withoutFlash;
		public final boolean isPassport;

		VDCaptureType(final boolean obverse, final boolean withoutFlash, final boolean passport) {
			this.isObverse = obverse;
			this.isReverse = !obverse;
			this.withoutFlash = withoutFlash;
			this.isPassport = passport;
		}
	}

	/**
	 * Documents of the deprecated API, in the order of their legacy ids; VD_PASSPORT is 0.
	 */
	public enum VDDocumentType {
		VD_PASSPORT,
		VD_AT_IDCARD_2002,
		VD_AT_IDCARD_2010,
		VD_AT_IDCARD_2021,
		VD_AT_DRIVINGLICENSE_2004,
		VD_AT_DRIVINGLICENSE_2006,
		VD_AT_DRIVINGLICENSE_2014,
		VD_AT_RESIDENCEPERMIT_2005,
		VD_AT_RESIDENCEPERMIT_2011,
		VD_AT_RESIDENCEPERMIT_2020,
		VD_DE_IDCARD_2007,
		VD_DE_IDCARD_2010,
		VD_ES_IDCARD_2006,
		VD_ES_IDCARD_2015,
		VD_ES_IDCARD_2021,
		VD_ES_RESIDENCEPERMIT_2007,
		VD_ES_RESIDENCEPERMIT_2010,
		VD_ES_RESIDENCEPERMIT_2011,
		VD_ES_RESIDENCEPERMIT_2020,
		VD_HR_IDCARD_2003,
		VD_HR_IDCARD_2015,
		VD_HU_IDCARD_2000,
		VD_HU_IDCARD_2015,
		VD_RO_IDCARD_2009,
		VD_OTHER_DOCUMENT,
		VD_ERROR_DOCUMENT;

		/**
		 * The legacy id of the document.
		 */
		public int getOrdinal() {
			return ordinal();
		}

		/**
		 * The document of a legacy id; VD_ERROR_DOCUMENT for a number that names none.
		 */
		public static VDDocumentType fromInt(final Integer legacyId) {
			return legacyId != null && legacyId >= 0 && legacyId < VD_ERROR_DOCUMENT.ordinal()
					? values()[legacyId] : VD_ERROR_DOCUMENT;
		}
	}

	/**
	 * ICAO travel document formats.
	 */
	public enum VDDocumentTypeTravel {
		TD1, TD2, TD3
	}
}
