package com.talbetro.vddocumentcapture;

import com.talbetro.vddocumentcapture.document.DocumentFace;

/**
 * The steps of a document capture. The order is fixed: onPictureForState switches on the
 * ordinal (5, 6, 8 and 9 are the analysing states).
 */
public enum CaptureState {
    CALCULATING_AWAITING(null, Kind.WAITING, false),
    CALCULATING_FPS(null, Kind.CALCULATING, false),
    AWAIT_DOCUMENT(null, Kind.WAITING_DOCUMENT, false),
    SEARCHING_OBVERSE_WITHOUT_FLASH(DocumentFace.OBVERSE, Kind.SEARCHING, false),
    SEARCHING_PASSPORT_WITHOUT_FLASH(DocumentFace.OBVERSE, Kind.SEARCHING, false),
    ANALYZING_OBVERSE_WITHOUT_FLASH(DocumentFace.OBVERSE, Kind.ANALYZING, false),
    ANALYZING_OBVERSE_WITH_FLASH(DocumentFace.OBVERSE, Kind.ANALYZING, true),
    SEARCHING_REVERSE_WITHOUT_FLASH(DocumentFace.REVERSE, Kind.SEARCHING, false),
    ANALYZING_REVERSE_WITHOUT_FLASH(DocumentFace.REVERSE, Kind.ANALYZING, false),
    ANALYZING_REVERSE_WITH_FLASH(DocumentFace.REVERSE, Kind.ANALYZING, true),
    SAVING_FRAME_WITH_FLASH(DocumentFace.OBVERSE, Kind.SAVING, true),
    FRAME_SAVED(DocumentFace.OBVERSE, Kind.SAVING, false);

    private enum Kind { WAITING, CALCULATING, WAITING_DOCUMENT, SEARCHING, ANALYZING, SAVING }

    /**
     * The face this state captures; null before the search starts.
     */
    public final DocumentFace face;
    public final boolean obverse;
    public final boolean reverse;
    public final boolean searching;
    public final boolean analyzing;
    public final boolean flashEnabled;
    public final boolean torchAvailable;
    /**
     * The shutter button may show and the help follows the document (the searching states).
     */
    public final boolean enabled;
    public final boolean proximityEnabled;
    public final boolean showsHelp;
    public final boolean detectsDocument;
    public final boolean processesPreview;
    public final boolean resetsHelpColor;
    /**
     * The document is known from the start (a passport), so recognised names change no help.
     */
    public final boolean fixedDocument;
    /**
     * The detection a preview frame gets: 1 the warm-up of the analyzers, 2 the document search;
     * null for none.
     */
    public final Integer detectionStep;

    CaptureState(DocumentFace face, Kind kind, boolean flash) {
        this.face = face;
        this.obverse = face == DocumentFace.OBVERSE;
        this.reverse = face == DocumentFace.REVERSE;
        this.searching = kind == Kind.SEARCHING;
        this.analyzing = kind == Kind.ANALYZING;
        this.flashEnabled = flash && kind == Kind.ANALYZING;
        this.torchAvailable = this.flashEnabled;
        this.enabled = this.searching;
        this.proximityEnabled = this.searching;
        this.showsHelp = this.searching;
        this.detectsDocument = this.searching;
        this.processesPreview = this.searching || kind == Kind.CALCULATING || kind == Kind.WAITING_DOCUMENT;
        this.resetsHelpColor = !this.analyzing && kind != Kind.SAVING;
        this.fixedDocument = "SEARCHING_PASSPORT_WITHOUT_FLASH".equals(name());
        this.detectionStep = kind == Kind.CALCULATING ? Integer.valueOf(1) : this.searching ? Integer.valueOf(2) : null;
    }
}
