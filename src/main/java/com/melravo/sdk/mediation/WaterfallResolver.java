/*
 * Turns mediation instructions and a targeting map into a concrete waterfall. The ad type picks
 * the interstitial or rewarded instructions, and the first rule whose conditions all match the map
 * is chosen. Each ad-unit name in that rule's sections is looked up in the same instruction set's
 * sources, keeping list order, and the result is returned with the rule id. Any failure along the
 * way is reported as a WaterfallResolutionException.
 */
package com.melravo.sdk.mediation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class WaterfallResolver {

  private final MediationInstructions instructions;
    private final ConditionEvaluator ruleMatcher;


    public WaterfallResolver(MediationInstructions instructions) {
        this.instructions = instructions;
        this.ruleMatcher = ConditionEvaluator.getInstance();
    }

    /**
     * "placement" is put into the caller's map only for matching and removed in finally, so any
     * earlier "placement" entry is lost. Every type other than INTERSTITIAL resolves as rewarded.
     */
    public ResolvedWaterfall resolve(String placement, TargetingParams.TargetingMap targetingMap,
                                     AdType type) throws WaterfallResolutionException {
        WaterfallInstructions instructions;

        try {
            targetingMap.put("placement", placement);

            if (type == AdType.INTERSTITIAL)
                instructions = this.instructions.getInterstitial();
            else /* rewarded */ {
                instructions = this.instructions.getRewarded();
            }

            // Rules are tried in list order, so a catch-all rule must come last to act as a
            // default.
            WaterfallRule rule = (WaterfallRule) findMatchingRule(instructions.getRules(), targetingMap);
            String ruleId = String.valueOf(rule.getRuleId());
            Map<WaterfallSection, List<String>> serializedWaterfall = rule.getWaterfall();
            Map<WaterfallSection, List<AdUnitInfo>> waterfall = new HashMap<>(serializedWaterfall.size());

            // resolve all the addUnit names to a list of references to AdUnitInfo
            for (Map.Entry<WaterfallSection, List<String>> section : serializedWaterfall.entrySet()) {
                List<AdUnitInfo> sectionInfos = new ArrayList<>(section.getValue().size());
                for (int i = 0; i < section.getValue().size(); i++) {
                    String adUnitName = section.getValue().get(i);
                    // Names are looked up in the sources of the chosen ad type only; a missing
                    // name aborts the whole resolution.
                    AdUnitInfo info = instructions.getSources().get(adUnitName);
                    if (info == null)
                        throw new WaterfallResolutionException(this.instructions, "Mediation Instructions waterfall references an non-existing adsource named: " + adUnitName);

                    sectionInfos.add(info);
                }

                waterfall.put(section.getKey(), sectionInfos);
            }

            return new ResolvedWaterfall(waterfall, ruleId);
        } catch (Throwable e) {
            throw new WaterfallResolutionException(this.instructions, e);
        } finally {
            targetingMap.remove("placement");
        }
    }

    /**
     * Returns the first rule for which matchesAll is true. An empty list or no match throws.
     */
    private Conditional findMatchingRule(List rules, TargetingParams.TargetingMap targetingMap) throws ConditionException, WaterfallResolutionException {
        for (Conditional rule : (List<Conditional>) rules) {
            if (ruleMatcher.matchesAll(targetingMap, rule.getConditions()))
                return rule;
        }

        throw new WaterfallResolutionException(this.instructions, "No rule has been matched, is there a default rule?");
    }

    public static class ResolvedWaterfall {
        Map<WaterfallSection, List<AdUnitInfo>> waterfall;
        String ruleId;

        public ResolvedWaterfall(Map<WaterfallSection, List<AdUnitInfo>> waterfall, String ruleId) {
            this.waterfall = waterfall;
            this.ruleId = ruleId;
        }

    }


}
