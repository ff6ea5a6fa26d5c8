/**
 * Stand-in for Firebase Auth's AuthResult: the user that a sign-in gave.
 */
package com.google.firebase.auth;

public final class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    /**
     * The signed-in user.
     */
    public FirebaseUser getUser() {
        return user;
    }
}
