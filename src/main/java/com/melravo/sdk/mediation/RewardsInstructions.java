package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * The "rewards" part of the mediation instructions; kept as sent, nothing reads it yet.
 */
public class RewardsInstructions implements Proguard.Keep {
}
