/*
 * Declaration order TOP, AUCTION, BOTTOM is the waterfall order, so ordinal() and natural enum
 * ordering follow it.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * The sections of a waterfall, in waterfall order. The AUCTION section is kept sorted by rpm.
 * Keys of a rule's "waterfall" map in the mediation instructions.
 */
public enum WaterfallSection implements Proguard.Keep {
    TOP,
    AUCTION,
    BOTTOM
}
