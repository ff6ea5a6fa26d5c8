/**
 * Stand-in for the Braze SDK's BrazeFirebaseMessagingService: recognises Braze's push messages
 * (Braze marks them with the data key "_ab" = "true") and keeps each one it handles, in place of
 * showing its notification.
 */
package com.braze.push;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

public class BrazeFirebaseMessagingService extends FirebaseMessagingService {

    private static final List<RemoteMessage> handledMessages = new ArrayList<>();

    /**
     * True when the message came from Braze.
     */
    public static boolean isBrazePushNotification(RemoteMessage message) {
        return "true".equals(message.getData().get("_ab"));
    }

    /**
     * Handles a Braze message and returns true; other messages are left alone and give false.
     */
    public static boolean handleBrazeRemoteMessage(Context context, RemoteMessage message) {
        if (!isBrazePushNotification(message)) {
            return false;
        }
        synchronized (handledMessages) {
            handledMessages.add(message);
        }
        return true;
    }

    /**
     * The messages handled so far, oldest first.
     */
    public static List<RemoteMessage> getHandledMessages() {
        synchronized (handledMessages) {
            return new ArrayList<>(handledMessages);
        }
    }
}
