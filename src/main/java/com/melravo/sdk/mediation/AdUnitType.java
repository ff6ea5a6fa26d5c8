/*
 * How a source's price is known; the names are kept so they can be read from the instructions.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * PRICE sources have a fixed rpm from the instructions; AUCTION sources get theirs from an auction.
 */
public enum AdUnitType implements Proguard.Keep {
    PRICE,
    AUCTION
}
