package com.talbetro.vdphotoselfiecapture;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;

/**
 * Turns the challenge as it ran into WebVTT subtitles for its video: one cue per action, from when
 * the action was shown to when it was accomplished, carrying the action (name, class,
 * parameters) as JSON.
 * <p>
 * The challenge is a JSON array of actions, each with "start" and "end" in milliseconds from the
 * start of the recording.
 */
public final class VttConverter {

    private VttConverter() {
    }

    public static String convert(final String challenge) {
        final StringBuilder vtt = new StringBuilder("WEBVTT\n");
        final JsonArray actions = JsonParser.parseString(challenge).getAsJsonArray();
        int cue = 0;
        for (final JsonElement element : actions) {
            final JsonObject action = element.getAsJsonObject().deepCopy();
            final long start = action.remove("start").getAsLong();
            final long end = action.remove("end").getAsLong();
            vtt.append('\n').append(++cue).append('\n')
                    .append(time(start)).append(" --> ").append(time(end)).append('\n')
                    .append(action).append('\n');
        }
        return vtt.toString();
    }

    private static String time(final long millis) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d.%03d",
                millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, millis % 1000);
    }
}
