/**
 * Stand-in for the Play Games Services v2 SDK's Player: the one local player of this install, whose
 * id is made once and kept in the app's SharedPreferences.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class Player {

    private static final String PREFS = "play_games_stand_in";
    private static final String KEY_PLAYER_ID = "player_id";

    private final String playerId;

    private Player(String playerId) {
        this.playerId = playerId;
    }

    /**
     * The local player of this install; the first call makes and stores its id.
     */
    static synchronized Player local(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_PLAYER_ID, null);
        if (id == null) {
            // This stub makes the id locally; real ids come from the Play Games servers.
            id = "g" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
            prefs.edit().putString(KEY_PLAYER_ID, id).apply();
        }
        return new Player(id);
    }

    /**
     * The player's id, fixed for this install.
     */
    public String getPlayerId() {
        return playerId;
    }

    /**
     * The player's name, made from the id.
     */
    public String getDisplayName() {
        // This stub derives the name from the id; real names are chosen by the player.
        return "Player " + playerId.substring(1, 7);
    }
}
