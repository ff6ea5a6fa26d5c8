/*
 * Tests ConditionEvaluator's condition strings and WaterfallResolver's choice of rule, using a
 * fixed targeting map and the INSTRUCTIONS JSON. A condition is a property, an operator and a
 * value, and every condition of a rule must hold for the rule to match. Rules are tried in list
 * order. The first match gives the waterfall, whose sections name entries in the same ad type's
 * sources. The resolve helper parses the instructions afresh with Gson and AdUnitInfoDeserializer
 * on every call.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediationRulesTest {

    /**
     * The rewarded rules run vip, shop, default, never. Because default has no conditions, never
     * can't be reached. The interstitial rule names a source called gone, which its empty sources
     * don't hold.
     */
    private static final String INSTRUCTIONS = "{'rewarded': {'rules': ["
            + "  {'ruleId': 'vip', 'conditions': ['_segment == vip'], 'waterfall': {'TOP': ['unity']}},"
            + "  {'ruleId': 'shop', 'conditions': ['placement == Shop Rewarded', 'connectionType in [wifi]'],"
            + "   'waterfall': {'TOP': ['hyprmx'], 'BOTTOM': ['unity']}},"
            + "  {'ruleId': 'default', 'conditions': [], 'waterfall': {'TOP': ['unity']}},"
            + "  {'ruleId': 'never', 'conditions': [], 'waterfall': {'TOP': ['unity']}}],"
            + " 'sources': {'unity': {'network': 'UNITY', 'appId': '1', 'unitId': 'rv', 'adType': 'REWARDED_VIDEO'},"
            + "  'hyprmx': {'network': 'HYPRMX', 'appId': 'd', 'unitId': 'd:rv', 'adType': 'REWARDED_VIDEO'}}},"
            + " 'interstitial': {'rules': [{'ruleId': 'int', 'conditions': ['placement == Level End'], 'waterfall': {'TOP': ['gone']}}],"
            + "  'sources': {}}}";

    private final TargetingParams.TargetingMap targeting = new TargetingParams.TargetingMap();

    {
        // JUnit builds a new instance for each test, so this initializer resets the map and one
        // test's puts can't leak into the next.
        targeting.put("_segment", "casual");
        targeting.put("_payer", Boolean.TRUE);
        targeting.put("connectionType", "wifi");
        // This value is a Long and is compared by gt, lt and eq against decimal values such as
        // 89.5.
        targeting.put("secondsSinceInstall", 90L);
    }

    private boolean matches(String... conditions) throws ConditionException {
        return ConditionEvaluator.getInstance().matchesAll(targeting, Arrays.asList(conditions));
    }

    /** ==, > and < compare strings (equal ones are neither greater nor less); gt, lt and eq compare numbers. */
    @Test
    public void operatorsCompareStringsAndNumbers() throws Exception {
        assertTrue(matches("_segment == casual"));
        assertFalse(matches("_segment == vip"));
        assertTrue(matches("_payer == true"));
        assertTrue(matches("_segment > apple"));
        // The comparison is by string order. casual is greater than its prefix cas but less than
        // echo, because c sorts before e, and less than casualty, which extends it.
        assertTrue(matches("_segment > cas"));
        assertFalse(matches("_segment > casual"));
        assertFalse(matches("_segment > echo"));
        assertTrue(matches("_segment < echo"));
        assertTrue(matches("_segment < casualty"));
        assertFalse(matches("_segment < casual"));
        assertFalse(matches("_segment < apple"));
        // 90 gt 89.5 holds, 90 gt 90 fails and 90 eq 90.0 holds, so these operators compare
        // numeric values rather than text.
        assertTrue(matches("secondsSinceInstall gt 89.5"));
        assertFalse(matches("secondsSinceInstall gt 90"));
        assertTrue(matches("secondsSinceInstall lt 100"));
        assertTrue(matches("secondsSinceInstall eq 90.0"));
    }

    /** "in" lists the values; a missing property fails; every condition must hold; blank ones and none at all match. */
    @Test
    public void inMissingPropertiesAndAllConditions() throws Exception {
        assertTrue(matches("connectionType in ['cellular', 'wifi']"));
        assertFalse(matches("connectionType in ['cellular', 'ethernet']"));
        // _age is not in targeting, so both in and == return false rather than throw.
        assertFalse(matches("_age in ['1', '2']"));
        assertFalse(matches("_age == 1"));
        assertTrue(matches());
        // The blank condition is skipped, and the result rests on _segment alone.
        assertTrue(matches(" ", "_segment == casual"));
        assertFalse(matches("_segment == casual", "connectionType == none"));
    }

    @Test
    public void malformedConditionsThrow() {
        // These lack an operator, lack a value, use an unknown operator, and give gt a value that
        // is not a number.
        for (String condition : new String[]{"_segment", "_segment ==", "_segment ~ casual", "_segment gt casual"}) {
            try {
                matches(condition);
                fail(condition);
            } catch (ConditionException expected) {
            }
        }
    }

    /** The first rule that matches, in order, gives the placement its waterfall. */
    @Test
    public void firstMatchingRuleGivesTheWaterfall() throws Throwable {
        WaterfallResolver.ResolvedWaterfall shop = resolve("Shop Rewarded", AdType.REWARDED_VIDEO);
        assertEquals("shop", shop.ruleId);
        assertEquals(AdNetworkType.HYPRMX, shop.waterfall.get(WaterfallSection.TOP).get(0).network);
        assertEquals(AdNetworkType.UNITY, shop.waterfall.get(WaterfallSection.BOTTOM).get(0).network);
        // Resolving adds no placement key to the shared map, so the placement is matched without
        // changing targeting.
        assertFalse(targeting.containsKey("placement"));
        assertEquals("default", resolve("Default Rewarded", AdType.REWARDED_VIDEO).ruleId);
        targeting.put("connectionType", "cellular");
        // On cellular, shop's connectionType condition fails, and default, the next rule in order,
        // wins.
        assertEquals("default", resolve("Shop Rewarded", AdType.REWARDED_VIDEO).ruleId);
        targeting.put("_segment", "vip");
        // vip comes first in the list, so it wins even though shop would also match now.
        assertEquals("vip", resolve("Shop Rewarded", AdType.REWARDED_VIDEO).ruleId);
    }

    /** No matching rule, or a rule naming a source that does not exist, fails the resolution. */
    @Test
    public void noRuleOrUnknownSourceFails() {
        // Default Interstitial matches no rule. Level End matches a rule whose source gone is
        // missing from sources.
        for (String placement : Arrays.asList("Default Interstitial", "Level End")) {
            try {
                resolve(placement, AdType.INTERSTITIAL);
                fail(placement);
            } catch (WaterfallResolutionException expected) {
            }
        }
    }

    private WaterfallResolver.ResolvedWaterfall resolve(String placement, AdType type) throws WaterfallResolutionException {
        // AdUnitInfoDeserializer builds each source entry from its network, appId, unitId and
        // adType.
        MediationInstructions instructions = new GsonBuilder().registerTypeAdapter(AdUnitInfo.class, new AdUnitInfoDeserializer())
                .create().fromJson(INSTRUCTIONS, MediationInstructions.class);
        return new WaterfallResolver(instructions).resolve(placement, targeting, type);
    }
}
