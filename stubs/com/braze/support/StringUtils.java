/**
 * Stand-in for the Braze SDK's StringUtils.
 */
package com.braze.support;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null or "".
     */
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
