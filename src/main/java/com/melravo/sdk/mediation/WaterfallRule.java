/*
 * Holds one rule as read from the mediation instructions: an id, condition strings, and the source
 * names listed per waterfall section. The collections start empty, so a rule built without them
 * returns empty rather than null. Getters return the live collections, so changes made through
 * them change the rule.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One rule of the mediation instructions: when its conditions match, the placement gets its
 * waterfall (source names per section).
 */
class WaterfallRule implements Conditional, Proguard.Keep {

    private String ruleId;
    private List<String> conditions = new ArrayList<>();
    private Map<WaterfallSection, List<String>> waterfall = new HashMap<>();

    /**
     * Id of the rule, sent in events.
     */
    public String getRuleId() {
        return ruleId;
    }

    @Override
    public List<String> getConditions() {
        return conditions;
    }

    /**
     * Source names per section.
     */
    public Map<WaterfallSection, List<String>> getWaterfall() {
        return waterfall;
    }
}
