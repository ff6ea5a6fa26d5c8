/*
 * One tracker is made per provider, with the ad type, unit id and network name fixed when it is
 * constructed. track turns the caller's pairs into an event, adds the four fixed fields and hands
 * the event to the sender that EventsSenderHolder returns.
 */
package tracking;

import android.content.Context;

import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.EventsSender;
import com.melravo.sdk.mediation.EventsSenderHolder;

/**
 * Sends the analytics events of one provider. Every event carries the ad-network context, the ad
 * type, the ad network's name and the unit id, followed by the caller's key/value pairs.
 */
public class EventTracker {

    private final AdType adType;
    private final String adUnitId;
    private final String providerName;

    public EventTracker(Context context, AdType adType, String adUnitId, AppMediationSettings settings, String providerName) {
        this.adType = adType;
        this.adUnitId = adUnitId;
        this.providerName = providerName;
    }

    /**
     * Sends the event through the process-wide events sender. Pairs alternate key and value, e.g.
     * track("OF", "re", "NO_FILL").
     */
    public void track(String name, Object... keyValuePairs) {
        // Trace: track("OF", "re", "NO_FILL") on an Ogury tracker builds event "OF" with
        // re=NO_FILL, then adds c, at, an="Ogury" and au set to the unit id before sending.
        EventsSender.Event event = new EventsSender.Event(name, keyValuePairs);
        event.put("c", EventsSender.EventContext.AD_NETWORK.getShortId());
        event.put("at", adType.getShortId());
        event.put("an", providerName);
        event.put("au", adUnitId);
        EventsSenderHolder.getEventsSender().send(event);
    }
}
