/*
 * Turns connectivity changes into AdsEvent posts on the SDK bus. Each event is built with no
 * arguments, so receivers must read the current state themselves. start registers one
 * default-network callback for the life of the manager and posts once on every call; resume only
 * posts.
 */
package ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import eventbus.SdkEventBus;
import events.AdsEvent;

/**
 * Watches connectivity and posts an AdsEvent on the SDK's bus whenever ad loading may have to
 * be suspended or resumed.
 */
public class AdsManager {

    private final Context context;
    private final SdkEventBus eventBus;
    private boolean started;

    public AdsManager(Context context, SdkEventBus eventBus) {
        this.context = context;
        this.eventBus = eventBus;
    }

    /**
     * Starts watching connectivity (once) and posts an AdsEvent so the current state is applied.
     */
    public void start() {
        // The started flag makes a second start skip registration, so the callback is never
        // registered twice, while the post below still runs on every call.
        if (!started) {
            started = true;
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no ConnectivityManager nothing is watched, and the only posts are those from
            // start and resume.
            if (cm != null) {
                cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        eventBus.post(new AdsEvent());
                    }

                    @Override
                    public void onLost(Network network) {
                        eventBus.post(new AdsEvent());
                    }
                });
            }
        }
        eventBus.post(new AdsEvent());
    }

    /**
     * Posts an AdsEvent so the current state is applied again.
     */
    public void resume() {
        eventBus.post(new AdsEvent());
    }
}
