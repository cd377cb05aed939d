package com.talbetro.vddocumentcapture;

public abstract class BrightnessLevels {
    public static final int[] VALUES = {1, 2, 3, 4};

    // Modes are numbered from 1; zero is rejected.
    public static int indexOf(int captureMode) {
        if (captureMode == 0) {
            throw new NullPointerException();
        }
        // Maps modes 1..4 to indices 0..3; for example, mode 3 gives 2.
        return captureMode - 1;
    }
}
