/**
 * Stand-in for the Play Games Services v2 SDK's GamesSignInClient: the player is signed out until
 * signIn, which signs in the one local player of this install (see {@link Player}) at once. The
 * state lasts for the process.
 */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class GamesSignInClient {

    private static volatile boolean signedIn;

    private final Context context;

    GamesSignInClient(Context context) {
        this.context = context;
    }

    static boolean isSignedIn() {
        return signedIn;
    }

    /**
     * Test hook: signs the local player out again.
     */
    public static void signOutForTesting() {
        // The SDK has no such method.
        signedIn = false;
    }

    /**
     * Whether the local player is signed in.
     */
    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(signedIn));
    }

    /**
     * Signs in the local player; the result is authenticated.
     */
    public Task<AuthenticationResult> signIn() {
        // This stub shows no sign-in UI and never fails; with the SDK the player can cancel.
        Player.local(context);
        signedIn = true;
        return Tasks.forResult(new AuthenticationResult(true));
    }

    /**
     * A server auth code for the given server client id, made from the player and that id; fails
     * while the player is signed out.
     */
    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (!signedIn) {
            return Tasks.forException(new IllegalStateException("Sign-in required"));
        }
        String playerId = Player.local(context).getPlayerId();
        // This stub gives the same code on every call and ignores forceRefreshToken; the SDK's
        // codes are one-time and come from its servers.
        return Tasks.forResult(sha256Hex(playerId + ":" + serverClientId));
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
