/**
 * Stand-in for the AdColony SDK's AdColonySignalsListener: the result of AdColony.collectSignals.
 */
package com.adcolony.sdk;

public interface AdColonySignalsListener {

    void onSuccess(String signals);

    void onFailure();
}
