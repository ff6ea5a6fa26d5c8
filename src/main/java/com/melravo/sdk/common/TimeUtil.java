/*
 * Formats millisecond durations for display.
 */
package com.melravo.sdk.common;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Time formatting helpers.
 */
public final class TimeUtil {

    /**
     * A duration as "m:ss.SSS", e.g. 61234 ms gives "1:01.234".
     */
    public static String formatDuration(Locale locale, long millis) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        // Trace for 61234 ms: minutes is 1, seconds is 61 minus 60, giving 1, and ms is 61234
        // minus 61000, giving 234.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(minutes);
        long ms = millis - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(millis));
        // Minutes never wrap into hours: 3600000 ms gives "60:00.000".
        return String.format(locale, "%d:%02d.%03d", minutes, seconds, ms);
    }
}
