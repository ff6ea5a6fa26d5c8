/*
 * Application-wide mediation defaults: load timeouts, network init waits, reload back-off, refresh
 * interval, per-network ad expiry and auction cool-down values. The per-network maps are keyed by
 * AdNetworkType short ids. Lookups fall back to the general timeout, or to -1 for expiry, when a
 * network has no entry. The two setters take effect only in debug builds; every other value is
 * fixed at construction.
 */
package com.melravo.sdk.mediation;

import androidx.annotation.VisibleForTesting;

import com.melravo.sdk.common.Proguard;

import util.BuildConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Settings for the entire application in the Mediation SDK.
 */
public class AppMediationSettings implements Proguard.Keep {

    private boolean isInTestMode = false;
    private AdNetworkInitializationMode adNetworksInitializationPolicy = AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD;
    /**
     * Fallback used by getLoadAdTimeoutSecondsByNetwork for any network without an entry in the
     * override map.
     */
    private int loadAdTimeoutSeconds = 15;
    private int vungleMaxSecondsToWaitForInit = 30;
    private int unityExactSecondsToWaitForInit = 2;
    /**
     * Five minutes converted to seconds, which is 300.
     */
    private int minimumTimeToWaitBeforeTryingToReloadANoFillAdSeconds = (int) TimeUnit.MINUTES.toSeconds(5);
    /**
     * One hour in milliseconds, which is 3,600,000.
     */
    private long minimumTimeBetweenInstructionsRefreshMills = TimeUnit.HOURS.toMillis(1);
    /**
     * Expiry in milliseconds, keyed by network short id. The constructor fills it for four
     * networks.
     */
    private Map<String, Long> adExpirationTimeByNetwork = new HashMap<>();
    private Map<String, Integer> loadAdTimeoutSecondsByNetwork = new HashMap<>();
    private int retryHangedLoadAfterSeconds = 60;

    private boolean featureAlwaysReportAdmobPrivacy = true;
    private boolean featurePassCommonIdInHybridSetup = true;

    // AUCTION
    private long auctionTimeoutMs = 10_000;
    private int auctionMaxLoadFails = 2;
    /**
     * 900 seconds is 15 minutes before the cool-down multiplier is applied.
     */
    private int auctionInitialCoolDownSec = 900;
    private double auctionCoolDownMultiplier = 2;

    public AppMediationSettings() {
        // 59 * 60 * 1_000L is 3,540,000 ms, one minute short of an hour. The L suffix makes the
        // product a long. IronSource gets 29 minutes, which is 1,740,000 ms.
        adExpirationTimeByNetwork.put(AdNetworkType.FAN.getShortId(), 59 * 60 * 1_000L);
        adExpirationTimeByNetwork.put(AdNetworkType.ADMOB.getShortId(), 59 * 60 * 1_000L);
        adExpirationTimeByNetwork.put(AdNetworkType.IRONSOURCE.getShortId(), 29 * 60 * 1_000L);
        adExpirationTimeByNetwork.put(AdNetworkType.UNITY.getShortId(), 59 * 60 * 1_000L);
    }

    public long getAdExpirationTimeByNetwork(AdNetworkType network) {
        Long val = adExpirationTimeByNetwork.get(network.getShortId());
        // Returns -1 for any network the constructor did not add, so callers must read a negative
        // value as "no expiry configured".
        return val != null ? val : -1;
    }


    public boolean isInTestMode() {
        return isInTestMode;
    }

    public int getLoadAdTimeoutSecondsByNetwork(AdNetworkType network) {
        Integer value = loadAdTimeoutSecondsByNetwork.get(network.getShortId());
        // With the override map empty, as it is by default, every network gets the 15-second
        // default.
        return value != null ? value : loadAdTimeoutSeconds;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    public void setAdNetworksInitializationPolicy(AdNetworkInitializationMode policy) {
        // In release builds the call is silently ignored and the default initialization policy
        // stays.
        if (BuildConfig.DEBUG) {
            adNetworksInitializationPolicy = policy;
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    public void setLoadAdTimeoutSecondsByNetwork(Map<String, Integer> loadAdTimeoutSecondsByNetwork) {
        if (BuildConfig.DEBUG) {
            // The caller's map is stored by reference, so later changes to it also change the
            // timeouts returned here.
            this.loadAdTimeoutSecondsByNetwork = loadAdTimeoutSecondsByNetwork;
        }
    }

    public AdNetworkInitializationMode getAdNetworksInitializationPolicy() {
        return adNetworksInitializationPolicy;
    }

    public double getAuctionCoolDownMultiplier() {
        return auctionCoolDownMultiplier;
    }

    public int getAuctionInitialCoolDownSec() {
        return auctionInitialCoolDownSec;
    }

    public int getAuctionMaxLoadFails() {
        return auctionMaxLoadFails;
    }

    public long getAuctionTimeoutMs() {
        return auctionTimeoutMs;
    }

    public boolean getFeatureAlwaysReportAdmobPrivacy() {
        return featureAlwaysReportAdmobPrivacy;
    }

    public boolean getFeaturePassCommonIdInHybridSetup() {
        return featurePassCommonIdInHybridSetup;
    }

    public int getMinimumTimeToWaitBeforeTryingToReloadANoFillAdSeconds() {
        return minimumTimeToWaitBeforeTryingToReloadANoFillAdSeconds;
    }

    public int getRetryHangedLoadAfterSeconds() {
        return retryHangedLoadAfterSeconds;
    }

    public int getUnityExactSecondsToWaitForInit() {
        return unityExactSecondsToWaitForInit;
    }

    public int getVungleMaxSecondsToWaitForInit() {
        return vungleMaxSecondsToWaitForInit;
    }
}
