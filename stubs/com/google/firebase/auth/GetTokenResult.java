/**
 * Stand-in for Firebase Auth's GetTokenResult: an ID token.
 */
package com.google.firebase.auth;

public final class GetTokenResult {

    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    /**
     * The ID token.
     */
    public String getToken() {
        return token;
    }
}
