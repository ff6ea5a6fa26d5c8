package com.melravo.sdk.mediation;

/**
 * A logger of the host app that receives the SDK's log lines.
 */
public interface ClientLogger {

    /**
     * Receives one log line.
     */
    void log(ClientLoggerLogLevel level, String tag, String message, Throwable t);
}
