/*
 * Checked exception that adds a details string and a flag for whether it should be reported.
 */
package com.melravo.sdk.mediation;

class MediationException extends Exception {

    private String details;
    private boolean reportable;

    public MediationException(String message, String details, Throwable cause, boolean reportable) {
        super(message, cause);
        this.details = details;
        this.reportable = reportable;
    }
}
