/**
 * Stand-in for the AdMob mediation adapter class: only its class literal is used, as the key of
 * the extras bundle added to an ad request.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
