/*
 * Simulates a tap on the check screen's information button, which opens its quality popup. Any
 * exception is swallowed, including one raised when the button has not been set yet.
 */
package com.talbetro.vddocumentcapture;

public final class FragmentClickRunnable implements Runnable {

    public final DocumentCheckFragment fragment;

    public FragmentClickRunnable(DocumentCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        try {
            fragment.informationButton.performClick();
        } catch (Exception exception) {
            // Do nothing.
        }
    }
}
