/*
 * Defines the contract for submitting analytics events, along with the Event container they travel
 * in and the short context codes they can carry. An Event is a loose map whose "en" entry holds
 * the event name. Senders add more keys and serialize the map as it stands.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.util.Logger;

/**
 * Sends device events to server.
 */
public interface EventsSender {

    class Event {
        /**
         * Raw map that the sender serializes directly, so every key put here is sent.
         */
        HashMap data = new HashMap();

        public Event(String eventName) {
            put("en", eventName);
        }

        /**
         * Pairs alternate a String key and a value. They are added after "en", so a pair keyed
         * "en" replaces the name. For example, ("click", "pn", "home") gives {en=click, pn=home}.
         */
        public Event(String eventName, Object... keyValuePairs) {
            put("en", eventName);
            data.putAll(toMap(keyValuePairs));
        }

        public boolean hasKey(String key) {
            return data.containsKey(key);
        }

        @Override
        public String toString() {
            // Any failure, such as a non-String name, returns a fixed message instead of throwing,
            // so logging an event cannot break the caller.
            try {
                String eventName = (String) data.get("en");
                Logger.assertTrue(eventName != null);
                if (eventName == null) {
                    return "";
                }
                // Events named "E" show their exception key and message; all others show their c,
                // pn and ip entries.
                if (eventName.equals("E")) {
                    return "en=" + eventName + ",exk=" + data.get("exk") + ",exmsg=" + data.get("exmsg") + " dictionary=" + data;
                } else {
                    return "en=" + eventName + ",c=" + data.get("c") + ",pn=" + data.get("pn") + ",ip=" + data.get("ip") + " dictionary=" + data;
                }
            } catch (Throwable throwable) {
                return "error parsing event";
            }
        }

        public void put(String key, Object value) {
            data.put(key, value);
        }

        private static Map<String, Object> toMap(Object... keyValuePairs) {
            if (keyValuePairs == null) {
                return new HashMap<String, Object>();
            }
            int length = keyValuePairs.length;
            Logger.assertTrue(length % 2 == 0, "keyValuePairs must be even: " + Arrays.toString(keyValuePairs));
            Map<String, Object> map = new HashMap<String, Object>(length / 2);

            for (int i = 0; i < length; i += 2) {
                // A repeated key trips the assertion, and the map keeps the later value.
                Logger.assertTrue(map.put((String) keyValuePairs[i], keyValuePairs[i + 1]) == null, "duplicate map values");
            }
            return map;
        }
    }

    enum EventContext implements Proguard.Keep {

        /**
         * Each context has a one-letter id, returned by getShortId.
         */
        PLACEMENT("P"), SHARED_AD_UNIT("S"), AD_NETWORK("N"), AUCTION("A");

        private final String shortId;

        private EventContext(String shortId) {
            this.shortId = shortId;
        }

        public String getShortId() {
            return shortId;
        }
    }


    public void send(Event event);

    void setCustomValues(String customValue1, String customValue2, String customValue3);
}
