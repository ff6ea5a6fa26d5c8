package com.melravo.sdk.unity;

/**
 * Implemented by the game-engine host to receive the SDK's log lines.
 */
public interface PamUnityPluginClientLogger {

    /**
     * The level is the ClientLoggerLogLevel value; exceptionDetails is the flattened throwable, or
     * empty.
     */
    void log(int level, String identifier, String message, String exceptionDetails);
}
