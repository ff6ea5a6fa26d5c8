/*
 * Handles Firebase Cloud Messaging callbacks for Braze. A Braze push is passed to Braze only while
 * the app is not in the foreground; every message first goes to the superclass. A new token is
 * registered with Braze only when an API key is configured and automatic token registration is
 * enabled.
 */
package fi.draneto.redecor;

import androidx.annotation.NonNull;

import com.braze.Braze;
import com.braze.configuration.BrazeConfigurationProvider;
import com.braze.push.BrazeFirebaseMessagingService;
import com.braze.support.BrazeLogger;
import com.braze.support.StringUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class RedecorFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Uses Braze's tag for its own messaging service, so these logs appear under the same tag.
     */
    private static final String TAG = BrazeLogger.getBrazeLogTag(BrazeFirebaseMessagingService.class);

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // The foreground check runs first, and the Braze check only runs when the app is in the
        // background.
        if (!RedecorAndroidUtils.isAppForeground(this) && BrazeFirebaseMessagingService.isBrazePushNotification(remoteMessage)) {
            BrazeFirebaseMessagingService.handleBrazeRemoteMessage(this, remoteMessage);
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        BrazeConfigurationProvider appConfigurationProvider = new BrazeConfigurationProvider(this);
        String apiKey = Braze.getConfiguredApiKey(appConfigurationProvider);
        // Checked in order: a missing API key, then disabled automatic registration, and only then
        // is the token registered.
        if (StringUtils.isNullOrEmpty(apiKey)) {
            BrazeLogger.v(TAG, "No configured API key, not registering token in onNewToken.");
        } else if (!appConfigurationProvider.isFirebaseMessagingServiceOnNewTokenRegistrationEnabled()) {
            BrazeLogger.v(TAG, "Automatic FirebaseMessagingService.OnNewToken() registration disabled, not registering token.");
        } else {
            BrazeLogger.v(TAG, "Registering Firebase push token in onNewToken.");
            Braze.getInstance(this).setRegisteredPushToken(token);
        }
    }
}
