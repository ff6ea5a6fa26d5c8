/**
 * Stand-in for the Play Games Services v2 SDK's PlayGames: hands out the sign-in and players
 * clients of the one local player (see {@link GamesSignInClient}).
 */
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {

    /**
     * The sign-in client for the app of this activity.
     */
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity.getApplicationContext());
    }

    /**
     * The players client for the app of this activity.
     */
    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(activity.getApplicationContext());
    }
}
