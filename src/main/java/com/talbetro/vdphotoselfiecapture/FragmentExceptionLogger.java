package com.talbetro.vdphotoselfiecapture;

import androidx.annotation.NonNull;

import com.zenratro.fragment.DasFragment;
import com.zenratro.fragment.FragmentExceptionListener;
import com.zenratro.log.Log;

/**
 * Sends exceptions thrown from fragment callbacks to the log under the capture fragment tag and
 * does not rethrow them.
 */
public final class FragmentExceptionLogger implements FragmentExceptionListener {

    // Constructor.

    /**
     * Class constructor.
     */
    public FragmentExceptionLogger() {
    }

    // Public methods.

    /**
     * Logs an exception.<br>
     * <br>
     * This method captures fragment method calls exceptions. It is useful for debugging.
     *
     * @param fragment the fragment that threw the exception.
     * @param throwable the exception thrown.
     */
    @Override
    public void onException(@NonNull final DasFragment fragment, @NonNull final Throwable throwable) {
        Log.e(SelfieCaptureFragment.TAG, throwable);
    }

}
