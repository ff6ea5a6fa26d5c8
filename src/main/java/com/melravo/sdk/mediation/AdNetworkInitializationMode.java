/*
 * The two points at which a network SDK can be initialised, kept by name from shrinking.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * When a provider initialises its network's SDK: on the first load or when it is built.
 */
public enum AdNetworkInitializationMode implements Proguard.Keep {
    INIT_AD_NETWORKS_ON_FIRST_LOAD,
    INIT_AD_NETWORKS_ON_CONSTRUCTION
}
