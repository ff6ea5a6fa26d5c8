/**
 * Stand-in for Firebase Auth's FirebaseUser: a user with a uid and provider, whose ID token is an
 * unsigned JWT made from them.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class FirebaseUser {

    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    private final String uid;
    private final String providerId;

    FirebaseUser(String uid, String providerId) {
        this.uid = uid;
        this.providerId = providerId;
    }

    /**
     * An ID token for this user: header and claims (sub, sign_in_provider, iat, exp) with no signature.
     * A forced refresh and a plain call both make a fresh token.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        try {
            long now = System.currentTimeMillis() / 1000;
            // This stub's tokens are unsigned; the SDK's carry a Google RS256 signature.
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject claims = new JSONObject()
                    .put("sub", uid)
                    .put("sign_in_provider", providerId)
                    .put("iat", now)
                    .put("exp", now + TOKEN_LIFETIME_SECONDS);
            // The SDK reuses a cached token unless forced or near expiry.
            return Tasks.forResult(new GetTokenResult(base64Url(header) + "." + base64Url(claims) + "."));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    private static String base64Url(JSONObject json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
