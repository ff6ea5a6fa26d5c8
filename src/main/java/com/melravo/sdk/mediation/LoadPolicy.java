/*
 * The constants carry no numeric value; callers map ONE and TWO themselves.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * How many units of a placement's waterfall may load at the same time.
 */
public enum LoadPolicy implements Proguard.Keep {
    ONE,
    TWO
}
