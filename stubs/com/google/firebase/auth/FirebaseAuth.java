/**
 * Stand-in for Firebase Auth's FirebaseAuth: signInWithCredential turns a credential into a user
 * whose uid is made from the credential's code, so one Play Games player always gets the same user.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    /**
     * The auth instance of the default app.
     */
    public static FirebaseAuth getInstance() {
        // This stub does not check that FirebaseApp was initialized; the SDK throws when it was
        // not.
        return INSTANCE;
    }

    /**
     * Signs in with the credential; fails when the credential carries no code.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null || credential.getCode() == null || credential.getCode().isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is empty"));
        }
        // This stub derives the uid locally; with the SDK, Firebase servers assign it.
        String uid = sha256Hex(credential.getProvider() + ":" + credential.getCode()).substring(0, 28);
        return Tasks.forResult(new AuthResult(new FirebaseUser(uid, credential.getProvider())));
    }

    private static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
