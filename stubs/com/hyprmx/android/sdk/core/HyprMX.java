/**
 * Stand-in for HyprMX's HyprMX: SDK start (consent and age flags first), its state, and the
 * placements. Initialization always succeeds: the state is complete at once and the listener
 * hears a successful result later on the main looper.
 */
package com.hyprmx.android.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.placement.Placement;

import java.util.HashMap;
import java.util.Map;

public class HyprMX {

    public static final HyprMX INSTANCE = new HyprMX();

    private volatile HyprMXState state = HyprMXState.NOT_INITIALIZED;
    private final Map<String, Placement> placements = new HashMap<>();

    private HyprMX() {
    }

    /**
     * Ignored in this stub, unlike HyprMX, which applies the consent to its ads.
     */
    public void setConsentStatus(ConsentStatus consentStatus) {
    }

    /**
     * Ignored in this stub, unlike HyprMX, which restricts ads for such a user.
     */
    public void setAgeRestrictedUser(boolean ageRestrictedUser) {
    }

    public void initialize(Context context, String appId, HyprMXInitializationListener listener) {
        state = HyprMXState.INITIALIZATION_COMPLETE;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitialized(new InitResult(true)));
    }

    public HyprMXState getInitializationState() {
        return state;
    }

    /**
     * The placement of that name; the same object on every call.
     */
    public synchronized Placement getPlacement(String placementName) {
        Placement placement = placements.get(placementName);
        if (placement == null) {
            placement = new Placement(placementName);
            placements.put(placementName, placement);
        }
        return placement;
    }

    public interface HyprMXInitializationListener {

        void onInitialized(InitResult result);
    }
}
