package com.melravo.sdk.mediation;

/**
 * Something that applies only when all its conditions match the targeting values.
 */
interface Conditional {

    /**
     * The conditions, e.g. "placement == Default Rewarded"; all must match.
     */
    java.util.List<String> getConditions();
}
