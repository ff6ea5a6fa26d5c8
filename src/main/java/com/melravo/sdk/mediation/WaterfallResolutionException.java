/*
 * A Throwable that also stores the MediationInstructions that were in use when resolution failed.
 */
package com.melravo.sdk.mediation;

/**
 * Checked failure that keeps the instructions in use. It extends Throwable, so catch (Exception)
 * does not catch it.
 */
class WaterfallResolutionException extends Throwable {
  private MediationInstructions instructions;

    public WaterfallResolutionException(MediationInstructions instructions, Throwable e) {
        // The cause must be non-null, since its message is read here.
        super(e.getMessage(), e);
        this.instructions = instructions;
    }

    public WaterfallResolutionException(MediationInstructions instructions, String msg) {
        super(msg);
        this.instructions = instructions;
    }
}
