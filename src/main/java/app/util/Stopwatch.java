/*
 * Measures wall-clock milliseconds from creation to stop() and formats the result through
 * TimeUtil. Timing begins in the constructor, so start() and create() both start counting
 * immediately.
 */
package app.util;

import com.melravo.sdk.common.TimeUtil;

import java.util.Locale;

public class Stopwatch {

    private long endTime;
    private long startTime;
    private String name;

    private  Stopwatch(String name){
        this.name = name;
        startTime = System.currentTimeMillis();
    }

    public static Stopwatch start(){
        return create("duration");
    }

    public Stopwatch stop(){
        endTime = System.currentTimeMillis();
        return this;
    }

    @Override
    public String toString() {
        // stop() must be called first; otherwise endTime is still 0 and the difference is
        // negative.
        long duration = endTime - startTime;
        // Locale.US fixes the format, for example "Total duration {…} " with the name given to
        // create().
        return String.format(Locale.US,"Total %s {%s} ", name, TimeUtil.formatDuration(Locale.US, duration));
    }

    public static Stopwatch create(String name) {
        return new Stopwatch(name);
    }
}
