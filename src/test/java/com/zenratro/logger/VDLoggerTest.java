/*
 * Checks that VDLogger builds its loggers from factory class names and writes only during a
 * session. addLogger looks up a class by name and refuses one that does not exist or is not a
 * LoggerFactory. startSession creates a logger from each added factory with the given context, and
 * lines logged before the session starts or after it ends reach no logger.
 */
package com.zenratro.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VDLoggerTest {

    /**
     * Static so that a logger made by a factory created from its class name can still reach the
     * list; nothing clears it between tests.
     */
    static final List<String> lines = new ArrayList<>();

    /**
     * Public and static so that VDLogger can create it from its class name alone.
     */
    public static class RecordingFactory implements LoggerFactory {
        @Override
        public Logger create(Context context) {
            return (tag, message) -> lines.add(tag + ": " + message);
        }
    }

    @Test
    public void sessionLoggersComeFromTheAddedFactories() throws Exception {
        assertThrows(VDLoggerException.class, () -> VDLogger.addLogger("com.example.NoSuchFactory"));
        assertThrows(VDLoggerException.class, () -> VDLogger.addLogger("java.lang.String"));

        VDLogger.addLogger(RecordingFactory.class.getName());
        VDLogger.log(Logger.Tag.CLOSE, "before the session");
        VDLogger.startSession(RuntimeEnvironment.getApplication());
        // A message with arguments is formatted, giving "Successfully: true", while a plain string
        // tag with no arguments passes "50% done" through unchanged.
        VDLogger.log(Logger.Tag.FINISH_SDK, "Successfully: %b", true);
        VDLogger.log("bridge", "50% done");
        VDLogger.endSession(true);
        VDLogger.log(Logger.Tag.CLOSE, "after the session");

        assertEquals(List.of("FINISH_SDK: Successfully: true", "bridge: 50% done"), lines);
    }
}
