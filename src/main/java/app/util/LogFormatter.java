/*
 * Joins queued log lines into a single string separated by newlines.
 */
package app.util;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Formats the recent log lines sent with an exception report.
 */
public abstract class LogFormatter {

    /**
     * The lines in order, one per line; "" when there are none.
     */
    public static String formatLogs(ConcurrentLinkedQueue<String> logs) {
        if (logs == null || logs.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Iterating a ConcurrentLinkedQueue is weakly consistent: lines added meanwhile may or may
        // not appear, and it never throws ConcurrentModificationException.
        for (String line : logs) {
            // A newline goes only between lines, so the lines "a" and "b" give "a\nb", with no
            // trailing newline.
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(line);
        }
        return sb.toString();
    }
}
