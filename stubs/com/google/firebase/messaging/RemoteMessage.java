/**
 * Stand-in for Firebase Messaging's RemoteMessage: a push message with its data map.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    /**
     * A message carrying the data (key/value pairs of the push payload).
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    /**
     * The message's data payload.
     */
    public Map<String, String> getData() {
        return data;
    }
}
