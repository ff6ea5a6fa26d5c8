/*
 * Wraps disconnect in a null check, so a caller can pass a connection variable that was never
 * assigned.
 */
package util;

import java.net.HttpURLConnection;

/**
 * HTTP connection helpers.
 */
public final class ConnectionUtils {

    /**
     * Disconnects the connection; null is ignored.
     */
    public static void close(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
