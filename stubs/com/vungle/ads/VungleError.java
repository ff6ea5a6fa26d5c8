/**
 * Stand-in for the Vungle SDK's VungleError: the code and message of a failed init, load or play.
 * The stand-in never fails, so nothing here creates one.
 */
package com.vungle.ads;

public class VungleError extends Exception {

    private final int code;

    public VungleError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
