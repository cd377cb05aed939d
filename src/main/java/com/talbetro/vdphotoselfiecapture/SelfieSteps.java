/*
 * Exposes one shared array holding the four step numbers, 1 through 4.
 */
package com.talbetro.vdphotoselfiecapture;

public abstract class SelfieSteps {
    public static final int[] steps = {
            1, 2, 3, 4
    };
}
