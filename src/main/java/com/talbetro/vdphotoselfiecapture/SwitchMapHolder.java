/*
 * Static tables that give positions in a step array and two enums a case number counting from 1;
 * slots left unassigned keep 0. Each table is sized to its source and filled once in the static
 * initializer. Each assignment sits in its own try, so a missing enum constant at run time leaves
 * only that slot at 0 instead of failing class initialization.
 */
package com.talbetro.vdphotoselfiecapture;

import com.talbetro.vdphotoselfiecapture.api.model.Action;

public abstract class SwitchMapHolder {

    // Fields.

    public static final int[] codeMap;
    public static final int[] captureStateCases;
    public static final int[] accomplishStatusCases;

    static {
        final int[] steps = new int[4];
        // SelfieSteps.steps must hold at least four entries, otherwise arraycopy throws and this
        // class fails to initialize. Only the length of the copy is used, so codeMap always has
        // four slots holding 1 to 4.
        System.arraycopy(SelfieSteps.steps, 0, steps, 0, 4);
        codeMap = new int[steps.length];

        try {
            codeMap[0] = 1;
        } catch (final NoSuchFieldError ignore) {
        }

        try {
            codeMap[1] = 2;
        } catch (final NoSuchFieldError ignore) {
        }

        try {
            codeMap[2] = 3;
        } catch (final NoSuchFieldError ignore) {
        }

        try {
            codeMap[3] = 4;
        } catch (final NoSuchFieldError ignore) {
        }

        // Sized by SelfieCaptureState's constant count, while indexes 7 and 9 are fixed, so the
        // enum needs at least ten constants or the store throws ArrayIndexOutOfBoundsException,
        // which the NoSuchFieldError catch does not cover.
        captureStateCases = new int[SelfieCaptureState.values().length];

        try {
            captureStateCases[7] = 1;
        } catch (final NoSuchFieldError ignore) {
        }

        try {
            captureStateCases[9] = 2;
        } catch (final NoSuchFieldError ignore) {
        }

        accomplishStatusCases =
                new int[Action.AccomplishStatus.values().length];

        // Indexed by ordinal, so the mapping holds if constants are reordered: ACCOMPLISHED 1,
        // TIMEOUT 2, WRONG_MOVEMENT 3, RETURNING_TO_CENTER 4, NOT_ACCOMPLISHED 5; any other status
        // reads 0.
        try {
            accomplishStatusCases[Action.AccomplishStatus.ACCOMPLISHED.ordinal()] = 1;
        } catch (final NoSuchFieldError ignore) {
        }

        try {
            accomplishStatusCases[Action.AccomplishStatus.TIMEOUT.ordinal()] = 2;
        } catch (final NoSuchFieldError ignore) {
        }

        try {
            accomplishStatusCases[Action.AccomplishStatus.WRONG_MOVEMENT.ordinal()] = 3;
        } catch (final NoSuchFieldError ignore) {
        }

        try {
            accomplishStatusCases[Action.AccomplishStatus.RETURNING_TO_CENTER.ordinal()] = 4;
        } catch (final NoSuchFieldError ignore) {
        }

        try {
            accomplishStatusCases[Action.AccomplishStatus.NOT_ACCOMPLISHED.ordinal()] = 5;
        } catch (final NoSuchFieldError ignore) {
        }
    }

}
