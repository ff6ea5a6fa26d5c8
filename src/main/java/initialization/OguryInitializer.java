/*
 * Guards Ogury.start with a process-wide flag that getAndSet flips atomically, so even when
 * several threads call at once, only one gets through.
 */
package initialization;

import android.content.Context;

import app.util.Logger;

import com.ogury.sdk.Ogury;
import com.ogury.sdk.OguryConfiguration;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Starts the Ogury SDK once per process, whichever provider asks first.
 */
public abstract class OguryInitializer {

    private static final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Only the first call starts Ogury with the given asset key; later calls return at once.
     */
    public static void initialize(Context appContext, String appId) {
        // The flag is set before Ogury.start runs, so if that start throws, later calls still
        // return at once and do not try again.
        if (started.getAndSet(true)) {
            return;
        }
        Logger.logDebug("Ogury starting...");
        Ogury.start(new OguryConfiguration.Builder(appContext, appId).build());
    }
}
