/**
 * Stand-in for Firebase Auth's AuthCredential: the provider and the code that signInWithCredential
 * exchanges for a user.
 */
package com.google.firebase.auth;

public class AuthCredential {

    private final String provider;
    private final String code;

    AuthCredential(String provider, String code) {
        this.provider = provider;
        this.code = code;
    }

    String getProvider() {
        return provider;
    }

    String getCode() {
        return code;
    }
}
