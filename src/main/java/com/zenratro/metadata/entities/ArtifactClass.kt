package com.zenratro.metadata.entities

/**
 * What a saved capture shows; [className] is written into its metadata.
 */
enum class ArtifactClass(val className: String) {
    DOCUMENT_OBVERSE("document/obverse"),
    DOCUMENT_REVERSE("document/reverse")
}
