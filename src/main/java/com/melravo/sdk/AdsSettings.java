package com.melravo.sdk;

import com.melravo.sdk.common.Proguard;

/**
 * Advertisement settings API
 */
public class AdsSettings implements Proguard.KeepMethods {
    /**
     * Boxed so that null can mean "never set". isForKids() returns that null as is, never a
     * default false.
     */
    private static Boolean forKids;
    /**
     * Shared by the whole process and public, so a direct write has the same effect as setShowAds.
     * Starts true, so ads are on until someone turns them off.
     */
    public static boolean adsEnabled = true;

    /**
     * Set a value of isForKids flag.
     *
     * @param isForKids is for kids.
     */
    public static void setIsForKids(boolean isForKids) {
        AdsSettings.forKids = isForKids;
    }


    /**
     * When true, the ads are enabled for this instance of SDK.
     * When false, ads are disabled.
     * Ads are enabled by default.
     *
     * @return state of ads enablement in the instance.
     */
    public static boolean isAdsEnabled() {
        return adsEnabled;
    }

    /**
     * Get the value of isForKids flag.
     *
     * @return null if value of isForKids flag was not set, otherwise returns value of isForKids flag.
     */
    public static Boolean isForKids() {
        return forKids;
    }

    /**
     * This function can be used to disable or enable the Ads Library in instance scope.
     * By default the ads are enabled.
     *
     * @param showAds when true - ads are enabled, else ads are disabled by library.
     */
    public static void setShowAds(boolean showAds) {
        adsEnabled = showAds;
    }

}
