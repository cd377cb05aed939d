package com.talbetro.vddocumentcapture;

/**
 * Brightness levels 1 to 4 fall in two kinds: 1 is a plain document (kind 0), 2 to 4 have bright
 * spots (kind 1).
 */
public abstract class BrightnessLevelKinds {
    public static int kindOf(int level) {
        return level <= 1 ? 0 : 1;
    }
}
