/*
 * The field names are kept from shrinking, so they can be matched by name when the cap is read.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * Frequency cap of a source: most shows per hour, per day and in the user's life; null means
 * no cap.
 */
class AdCap implements Proguard.Keep {

    Integer hour;
    Integer day;
    Integer life;
}
