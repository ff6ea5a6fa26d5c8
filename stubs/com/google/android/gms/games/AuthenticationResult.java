/**
 * Stand-in for the Play Games Services v2 SDK's AuthenticationResult: whether the player is signed
 * in.
 */
package com.google.android.gms.games;

public final class AuthenticationResult {

    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    /**
     * True when the local player is signed in to Play Games.
     */
    public boolean isAuthenticated() {
        return authenticated;
    }
}
