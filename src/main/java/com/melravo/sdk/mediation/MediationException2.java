package com.melravo.sdk.mediation;

/**
 * Checked failure that keeps the instructions in use. It extends Throwable, so catch (Exception)
 * does not catch it.
 */
class MediationException2 extends Throwable {
  private MediationInstructions instructions;

    public MediationException2(MediationInstructions instructions, Throwable e) {
        super(e.getMessage(), e);
        this.instructions = instructions;
    }

    public MediationException2(MediationInstructions instructions, String msg) {
        super(msg);
        this.instructions = instructions;
    }
}
