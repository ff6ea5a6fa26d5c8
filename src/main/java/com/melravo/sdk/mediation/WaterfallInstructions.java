/*
 * Holds one waterfall: ordered rules plus ad sources looked up by string key. Both start empty for
 * Gson.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WaterfallInstructions implements Proguard.Keep {

    private List<WaterfallRule> rules = new ArrayList<>();

    private Map<String, AdUnitInfo> sources = new HashMap<>();

    public WaterfallInstructions() {
    }

    /**
     * Stores the given map and list as they are, so changes the caller makes to them later show
     * through the getters.
     */
    public WaterfallInstructions(Map<String, AdUnitInfo> sources, List<WaterfallRule> rules) {
        this.sources = sources;
        this.rules = rules;
    }

    public List<WaterfallRule> getRules() {
        return rules;
    }

    public Map<String, AdUnitInfo> getSources() {
        return sources;
    }
}
