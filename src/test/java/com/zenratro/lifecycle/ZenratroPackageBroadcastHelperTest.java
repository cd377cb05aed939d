/*
 * Checks the singleton in-process broadcast bus. Receivers register for a list of actions, and
 * each send is queued and delivered on the main looper in send order. A send can carry a callback
 * that runs at its turn in the queue even when no receiver takes the intent. The receiver here
 * sends a new intent and unregisters itself while a delivery is under way, which shows both are
 * allowed at that point.
 */
package com.zenratro.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZenratroPackageBroadcastHelperTest {

    private final ZenratroPackageBroadcastHelper bus = ZenratroPackageBroadcastHelper.INSTANCE;

    @Test
    public void deliversInSendOrderUntilUnregistered() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent.getAction());
                if (intent.getAction().equals("image")) {
                    // sent while delivering: queued behind "finished"
                    bus.send(c, new Intent("late"));
                }
                if (intent.getAction().equals("finished")) {
                    bus.unregister(c, this);
                }
            }
        };
        // Actions not in this list, such as "other", are never delivered to this receiver.
        bus.register(context, receiver, Arrays.asList("image", "finished", "late"));

        bus.send(context, new Intent("image"));
        bus.send(context, new Intent("other"), () -> received.add("after other"));
        bus.send(context, new Intent("finished"));
        // Sending never delivers right away; everything waits for the looper.
        assertTrue(received.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        // "other" has no receiver, but its callback still runs in its place in the queue; "late"
        // is queued behind "finished", whose handling unregisters the receiver, so "late" is never
        // seen.
        assertEquals(Arrays.asList("image", "after other", "finished"), received);
    }
}
