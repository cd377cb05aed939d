/*
 * Plain holder for a document's id, name, group, travel format, legacy type and captured faces.
 * Only the id can be read back, and each setter simply replaces its field.
 */
package com.talbetro.vddocumentcapture.other;

/**
 * A captured document as the delegate receives it.
 */
public final class VDDocument {

	private String id;
	private String name;
	private VDGroup group;
	private VDEnums.VDDocumentTypeTravel documentType;
	private VDEnums.VDDocumentType documentEnum;
	/**
	 * obverse and reverse are separate flags, so both can be true at once.
	 */
	private boolean obverse;
	private boolean reverse;

	public String getID() {
		return id;
	}

	public void setID(final String id) {
		this.id = id;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setGroup(final VDGroup group) {
		this.group = group;
	}

	public void setDocumentType(final VDEnums.VDDocumentTypeTravel documentType) {
		this.documentType = documentType;
	}

	public void setDocumentEnum(final VDEnums.VDDocumentType documentEnum) {
		this.documentEnum = documentEnum;
	}

	public void setObverse(final boolean obverse) {
		this.obverse = obverse;
	}

	public void setReverse(final boolean reverse) {
		this.reverse = reverse;
	}
}
