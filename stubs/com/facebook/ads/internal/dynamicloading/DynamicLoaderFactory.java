/**
 * Stand-in for Audience Network's DynamicLoaderFactory: loads the Audience Network code at app
 * start. The stand-in has nothing to load.
 */
package com.facebook.ads.internal.dynamicloading;

import android.content.Context;

public final class DynamicLoaderFactory {

    /**
     * Loads Audience Network. The two optional arguments (passed as null here) are not used.
     */
    public static void initialize(Context context, Object bundle, Object initListener, boolean fromProvider) {
    }
}
