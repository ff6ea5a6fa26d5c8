/*
 * Gathers the inputs for one ad unit's provider into an object whose fields are all final and set
 * once by the constructor, so a provider and its listener adapter read the same values. The
 * constructor copies one unit id into three fields and one settings object into two, so code that
 * uses any of these names sees the same value. The builders pass the whole config to the provider
 * and read context, adType, adUnitId, settings and listener from it to build the event tracker and
 * the listener adapter.
 */
package config;

import android.app.Activity;
import android.content.Context;

import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AdUnitType;
import com.melravo.sdk.mediation.AppMediationSettings;

/**
 * Everything a provider builder needs to create one ad unit's provider. The unit id is exposed
 * under the names the networks use for it, and the settings under both of their names.
 */
public class ProviderConfig {

    /**
     * The activity the provider was created for.
     */
    public final Context context;
    /**
     * Receives the provider's results; the builders hand it on through an AdEventListener.
     */
    public final AdListener listener;
    public final AdType adType;
    public final AdNetworkType networkType;
    public final AdUnitType unitType;
    public final String appId;
    /**
     * The unit id as ad networks with ad units name it.
     */
    public final String adUnitId;
    /**
     * The unit id as ad networks with placements or zones name it.
     */
    public final String placementId;
    /**
     * The unit id as ad networks with spots name it.
     */
    public final String spotId;
    public final AppMediationSettings settings;
    /**
     * The same object as settings.
     */
    public final AppMediationSettings mediationSettings;

    public ProviderConfig(Activity activity, AdListener listener, AdType adType, AdNetworkType network, AdUnitType adUnitType,
                          String appId, String unitId, AppMediationSettings settings) {
        // The activity is stored as a Context, so anything that holds this config also keeps that
        // activity reachable.
        this.context = activity;
        this.listener = listener;
        this.adType = adType;
        this.networkType = network;
        this.unitType = adUnitType;
        this.appId = appId;
        this.adUnitId = unitId;
        this.placementId = unitId;
        this.spotId = unitId;
        this.settings = settings;
        this.mediationSettings = settings;
    }
}
