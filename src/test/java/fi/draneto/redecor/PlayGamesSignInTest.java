/*
 * Drives the Play Games sign-in channel the way Dart would: each test starts a fresh main
 * activity, makes calls with no arguments on the channel and waits for each reply. The first test
 * follows a signed-in player through signIn, isAuthenticated, playerInfo and getToken, and expects
 * signOut to be not implemented. The second signs the player out first, then expects
 * isAuthenticated to say so and playerInfo and getToken to fail.
 */
package fi.draneto.redecor;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.games.GamesSignInClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesSignInTest {
    private static final String CHANNEL = "redecor.pgs/signInV2";

    private DartRecorder dart;

    @Before
    public void startActivity() {
        dart = new DartRecorder(MainActivityTest.startMainActivity());
    }

    private DartRecorder.Reply call(String method) {
        return dart.callAndWait(CHANNEL, method, null);
    }

    /**
     * The assertion names the method, so a failing reply shows which call it was. The reply value
     * is then cast to a map; a value that is not a map throws ClassCastException.
     */
    private Map<?, ?> ok(String method) {
        DartRecorder.Reply reply = call(method);
        assertEquals(method, "success", reply.kind);
        return (Map<?, ?>) reply.value;
    }

    @Test
    public void signInGivesTheServerAndFirebaseTokensAndThePlayer() {
        Map<?, ?> signIn = ok("signIn");
        assertEquals(Set.of("serverAuthToken", "firebaseToken", "completed"), signIn.keySet());
        assertEquals(true, signIn.get("completed"));
        assertEquals(Map.of("isLogin", true, "completed", true), ok("isAuthenticated"));
        assertEquals(Set.of("id", "name", "completed"), ok("playerInfo").keySet());

        Map<?, ?> token = ok("getToken");
        // getToken must answer with exactly the keys signIn gave and with the same server token.
        assertEquals(signIn.keySet(), token.keySet());
        assertEquals(signIn.get("serverAuthToken"), token.get("serverAuthToken"));
        assertEquals("notImplemented", call("signOut").kind);
    }

    @Test
    public void signedOutPlayerIsNotAuthenticatedAndHasNoPlayerNorToken() {
        GamesSignInClient.signOutForTesting();
        assertEquals(Map.of("isLogin", false, "completed", true, "message", "isnotauthenticated"), ok("isAuthenticated"));

        DartRecorder.Reply player = call("playerInfo");
        assertEquals("error", player.kind);
        assertEquals("exception", player.value);
        assertEquals(Map.of(), player.details);

        DartRecorder.Reply token = call("getToken");
        assertEquals("error", token.kind);
        assertEquals("exception", token.value);
        assertEquals("Failed to retrieve authentication code.", ((Map<?, ?>) token.details).get("message"));
    }
}
