package com.melravo.sdk.mediation;

import android.content.Context;

import androidx.annotation.Nullable;

/**
 * One ad unit of one network: loads and shows through the network's SDK and reports to its
 * AdListener.
 */
public interface AdProvider {

    /**
     * Name of the provider, used in logs and callbacks.
     */
    String getName();

    /**
     * Starts loading an ad; the callback carries the auction payload, if any.
     */
    void load(Context context, @Nullable AdLoadCallback callback);

    /**
     * Shows the loaded ad.
     */
    void showAd(Context context);

    /**
     * Releases the network's ad object.
     */
    void destroy();
}
