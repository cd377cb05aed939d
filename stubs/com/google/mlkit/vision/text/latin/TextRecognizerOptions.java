// Stand-in for ML Kit's TextRecognizerOptions (Latin script): the TextRecognizer stand-in reads English.
package com.google.mlkit.vision.text.latin;

public final class TextRecognizerOptions {

    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();

    private TextRecognizerOptions() {
    }
}
