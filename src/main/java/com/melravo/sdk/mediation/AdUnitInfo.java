/*
 * Describes one ad source: network, app and unit ids, ad type, unit type, rpm, an optional cap,
 * and custom properties. Gson fills it through the no-arg constructor, while tests use the fuller
 * constructors. Equality and hashing use only network, appId, unitId and adType.
 */
package com.melravo.sdk.mediation;

import androidx.annotation.VisibleForTesting;

import com.melravo.sdk.common.Proguard;

import java.util.ArrayList;
import java.util.List;

class AdUnitInfo implements Proguard.Keep {

    AdNetworkType network;
    String appId;
    String unitId;
    AdType adType;
    /**
     * Kept whenever Gson or the four-argument constructor does not set it.
     */
    AdUnitType adUnitType = AdUnitType.PRICE;
    /**
     * Boxed, so a JSON null can leave it null. getRpm and toString both treat null as 0.
     */
    Double rpm = 0d;
    AdCap cap;
    List<String> customProperties = new ArrayList<>();

    /**
     * Used by Gson, so the defaults above apply to sources that leave those fields out.
     */
    AdUnitInfo() {
    }

    public AdUnitInfo(AdNetworkType network, String appId, String unitId, AdType adType) {
        this.network = network;
        this.appId = appId;
        this.unitId = unitId;
        this.adType = adType;
    }

    /**
     * Two units with the same network, ids and ad type are equal even if their adUnitType, rpm,
     * cap or customProperties differ. appId and unitId must be non-null, because equals is called
     * on them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AdUnitInfo adUnitInfo = (AdUnitInfo) o;
        if (network != adUnitInfo.network) return false;
        if (!appId.equals(adUnitInfo.appId)) return false;
        if (!unitId.equals(adUnitInfo.unitId)) return false;
        return adType == adUnitInfo.adType;
    }

    /**
     * Hashes the same four fields that equals compares, so equal units always share a hash. All
     * four must be non-null.
     */
    @Override
    public int hashCode() {
        int result = network.hashCode();
        result = 31 * result + appId.hashCode();
        result = 31 * result + unitId.hashCode();
        result = 31 * result + adType.hashCode();
        return result;
    }

    public double getRpm() {
        return rpm != null ? rpm : 0;
    }

    /**
     * Test-only constructor that also sets the unit type and rpm. cap stays null.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    public AdUnitInfo(AdNetworkType network, String appId, String unitId, AdType adType, AdUnitType adUnitType, double rpm) {
        this.network = network;
        this.appId = appId;
        this.unitId = unitId;
        this.adType = adType;
        this.adUnitType = adUnitType;
        this.rpm = rpm;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    public AdUnitInfo(AdNetworkType network, String appId, String unitId, AdType adType, AdUnitType adUnitType,  double rpm, AdCap cap) {
        this.network = network;
        this.appId = appId;
        this.unitId = unitId;
        this.adType = adType;
        this.adUnitType = adUnitType;
        this.rpm = rpm;
        this.cap = cap;
    }

    @Override
    public String toString() {
        return "AdUnitInfo{" +
                "network=" + network +
                ", appId='" + appId + '\'' +
                ", unitId='" + unitId + '\'' +
                ", adType=" + adType +
                ", adUnitType=" + adUnitType +
                ", rpm=" + (rpm != null ? rpm : 0) +
                '}';
    }
}
