/**
 * Stand-in for Firebase Messaging's FirebaseMessagingService: the service to which the push
 * service delivers messages and new registration tokens. The base handlers do nothing.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * A push message arrived.
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    /**
     * The app got a new registration token.
     */
    public void onNewToken(String token) {
    }

    /**
     * Messages come by intent; nothing binds to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
