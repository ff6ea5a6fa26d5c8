/**
 * Stand-in for Firebase Auth's PlayGamesAuthProvider: wraps a Play Games server auth code as a
 * credential.
 */
package com.google.firebase.auth;

public final class PlayGamesAuthProvider {

    static final String PROVIDER_ID = "playgames.google.com";

    /**
     * A credential for the given server auth code.
     */
    public static AuthCredential getCredential(String serverAuthCode) {
        return new AuthCredential(PROVIDER_ID, serverAuthCode);
    }
}
