/*
 * Delegates every call unchanged to the host's ClientLogger. Any Throwable it throws is swallowed
 * after one Logcat warning under the same tag.
 */
package com.melravo.sdk.mediation;

import android.util.Log;

/**
 * Forwards to the client's logger; a throw inside it is caught so it never reaches the SDK.
 */
class ClientLoggerWrapper implements ClientLogger {

    private final ClientLogger clientLogger;

    ClientLoggerWrapper(ClientLogger clientLogger) {
        this.clientLogger = clientLogger;
    }

    @Override
    public void log(ClientLoggerLogLevel level, String tag, String message, Throwable t) {
        try {
            clientLogger.log(level, tag, message, t);
        } catch (Throwable e) {
            // Goes to Logcat, not the client logger, so a failing logger never calls back into
            // itself.
            Log.w(tag, "Client logger failed", e);
        }
    }
}
