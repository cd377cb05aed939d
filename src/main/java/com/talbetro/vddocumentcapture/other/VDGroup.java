package com.talbetro.vddocumentcapture.other;

/**
 * The issuing country of a document.
 */
public final class VDGroup {

	private final String isoCode;

	private VDGroup(final String isoCode) {
		this.isoCode = isoCode;
	}

	/**
	 * The group of an ISO 3166 alpha-2 code; a null code gives the unknown group "XX".
	 */
	public static VDGroup VDGroupFromIsoCode(final String isoCode) {
		return new VDGroup(isoCode == null ? "XX" : isoCode);
	}
}
