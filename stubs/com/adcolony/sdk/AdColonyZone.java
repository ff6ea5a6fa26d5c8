/**
 * Stand-in for the AdColony SDK's AdColonyZone: the zone of an unfilled request. The stand-in
 * fills every request, so nothing here creates one.
 */
package com.adcolony.sdk;

public class AdColonyZone {

    private final String zoneId;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneID() {
        return zoneId;
    }
}
