/**
 * Stand-in for the Play Games Services v2 SDK's PlayersClient: gives the local player once signed
 * in.
 */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PlayersClient {

    private final Context context;

    PlayersClient(Context context) {
        this.context = context;
    }

    /**
     * The signed-in player; fails while the player is signed out.
     */
    public Task<Player> getCurrentPlayer() {
        if (!GamesSignInClient.isSignedIn()) {
            return Tasks.forException(new IllegalStateException("Sign-in required"));
        }
        return Tasks.forResult(Player.local(context));
    }
}
