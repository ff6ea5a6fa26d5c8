package com.melravo.sdk.mediation;

/**
 * Raised when a condition cannot be parsed or evaluated.
 */
class ConditionException extends Exception {

    /**
     * The message is the text followed by the rule, separated by a space.
     */
    public ConditionException(String message, String rule) {
        super(message + " " + rule);
    }

    public ConditionException(String message, String rule, Throwable throwable) {
        super(message + " " + rule, throwable);
    }
}
