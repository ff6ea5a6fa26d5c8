/*
 * Describes a placement by its name, ad type, load policy and preload flag. Instances compare
 * field by field, so equal descriptions match in equals and in hash-based collections.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

public class MIPlacement implements Proguard.Keep {

    String placementName;
    AdType adType;
    LoadPolicy loadPolicy;
    boolean isPreload;

    public MIPlacement(String placementName, AdType adType, LoadPolicy loadPolicy, boolean isPreload) {
        this.placementName = placementName;
        this.adType = adType;
        this.loadPolicy = loadPolicy;
        this.isPreload = isPreload;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MIPlacement miPlacement = (MIPlacement) o;

        if (isPreload != miPlacement.isPreload) return false;
        // placementName, adType and loadPolicy must be non-null, because equals and hashCode
        // dereference them directly; the two enum-typed fields compare by identity.
        if (!placementName.equals(miPlacement.placementName)) return false;
        if (adType != miPlacement.adType) return false;
        return loadPolicy == miPlacement.loadPolicy;

    }

    @Override
    public int hashCode() {
        // Combines the fields with a multiplier of 31, so two placements that differ only in
        // isPreload have hashes exactly 1 apart.
        int result = placementName.hashCode();
        result = 31 * result + adType.hashCode();
        result = 31 * result + loadPolicy.hashCode();
        result = 31 * result + (isPreload ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Debug text listing all four fields.
        return "MIPlacement{" +
                "placementName='" + placementName + '\'' +
                ", adType=" + adType +
                ", loadPolicy=" + loadPolicy +
                ", isPreload=" + isPreload +
                '}';
    }
}
