package com.zenratro.vdlibraryimageprocessing

class VDConstantDefinition private constructor() {

    /**
     * Where a detected object stands against the reference region it should fill. NONE means not
     * measured yet, NOT_FOUND that nothing was detected, and ERROR that detection failed.
     */
    enum class TemplateProximity {
        NONE,
        NOT_FOUND,
        ERROR,
        EXTREMELY_FAR,
        FAR,
        MIDDLE_DISTANCE,
        CLOSE,
        VERY_CLOSE,
        EXTREMELY_CLOSE,
        NOT_CENTERED
    }

    /**
     * How a document was recognised: by its template, or as a rectangle with rectangle help.
     */
    enum class AnalysisType {
        TEMPLATE,
        RECTANGLE_BOX_OBVERSE
    }
}
