/*
 * Decides whether a targeting map satisfies a list of rule strings, each either "property in
 * [values]" or "property operator value". matchesAll walks the list and hands each trimmed string
 * to matches, which parses it on the spot. matches throws ConditionException on malformed syntax,
 * an unknown operator or any failure while comparing. The evaluator holds no state, so the shared
 * instance and new ones behave the same.
 */
package com.melravo.sdk.mediation;

import java.util.Arrays;
import java.util.List;

import app.util.Logger;

/**
 * Evaluates targeting conditions of the form "property operator value" or "property in [values]".
 */
class ConditionEvaluator {

    public static ConditionEvaluator getInstance() {
        return INSTANCE;
    }

    public ConditionEvaluator() {
    }

    private static ConditionEvaluator INSTANCE = new ConditionEvaluator();

    /**
     * Conditions are joined with AND. Once one fails, the && short-circuits, so later conditions
     * are neither evaluated nor able to throw. An empty list yields true.
     */
    public boolean matchesAll(TargetingParams.TargetingMap targetingMap, List<String> rule) throws ConditionException {
        boolean aggregateResult = true;
        for (String condition : rule) {
            aggregateResult &= aggregateResult && matches(targetingMap, condition.trim());
        }
        return aggregateResult;
    }

    private boolean matches(TargetingParams.TargetingMap targetingMap, String rule) throws ConditionException {
        // Blank conditions count as satisfied.
        if (rule.trim().isEmpty()) {
            return true;
        }
        String[] parts = rule.split("\\ +");
        // The membership form applies only when there are at least three space-separated tokens
        // and the second is "in".
        if (parts.length >= 3 && parts[1].trim().equals("in")) {


            // app.custom.segment in ['track1', 'track2', 'track3']

            String prop = (String) targetingMap.get(parts[0].trim());

            if (prop == null) {
                return false;
            } else {

                // Skips the four characters of " in " to reach the list. Quotes, brackets and all
                // spaces are stripped before splitting on commas, so "x in ['a', 'b']" yields
                // ["a", "b"] and membership is an exact string match.
                int indexOfIn = rule.indexOf(" in");
                String inValuesString = rule.substring(indexOfIn + 4);
                inValuesString = inValuesString.trim();
                inValuesString = inValuesString.replaceAll("\'", "");
                inValuesString = inValuesString.replaceAll("\\[", "");
                inValuesString = inValuesString.replaceAll("\\]", "");
                inValuesString = inValuesString.replaceAll("\\ ", "");
                inValuesString = inValuesString.trim();
                String[] split = inValuesString.split(",");
                List<String> inValues = Arrays.asList(split);
                return inValues.contains(prop);
            }


        }
        int indexOfFirstSpace = rule.indexOf(" ");
        if (indexOfFirstSpace == -1) {
            throw new ConditionException("Expecting <property> <operator> <value>", rule);
        }
        // The key is everything before the first space, the operator lies between the first and
        // second space, and the value is the rest, which may contain spaces.
        String key = rule.substring(0, indexOfFirstSpace);

        int indexOfSecondSpace = rule.indexOf(" ", indexOfFirstSpace + 1);
        if (indexOfSecondSpace == -1) {
            throw new ConditionException("Expecting <property> <operator> <value>", rule);
        }

        String operator = rule.substring(indexOfFirstSpace + 1, indexOfSecondSpace);
        // A missing property makes the condition false rather than an error.
        if (!targetingMap.containsKey(key)) {
            Logger.logError("Property not found: " + key + " returning false.");
            return false;
        }

        Object propertyValue = targetingMap.get(key);
        String value = rule.substring(indexOfSecondSpace + 1);

        try {
            switch (operator) {

                // ">", "==" and "<" compare strings lexicographically, so "10" > "9" is false
                // because '1' sorts before '9'. With "gt" the same values compare as 10.0 > 9.0,
                // which is true.
                case ">":
                    return ((String) propertyValue).compareTo(value) > 0;
                case "==":
                    // A Boolean property is compared with Boolean.valueOf(value), which reads any
                    // text other than "true" (ignoring case) as false.
                    if (propertyValue instanceof Boolean) {
                        return propertyValue == Boolean.valueOf(value);
                    } else {
                        return ((String) propertyValue).compareTo(value) == 0;
                    }
                case "<":
                    return ((String) propertyValue).compareTo(value) < 0;
                case "gt":
                    return Double.valueOf(propertyValue.toString()) > Double.valueOf(value);
                case "lt":
                    return Double.valueOf(propertyValue.toString()) < Double.valueOf(value);
                case "eq":
                    return Double.valueOf(propertyValue.toString()).equals(Double.valueOf(value));
                default:
                    throw new ConditionException("Unknown operator: " + operator, rule);
            }
        } catch (Throwable throwable) {
            // Every failure inside the switch is rewrapped here with the original as its cause,
            // including a cast error on a non-String property, a number format error and the
            // unknown-operator exception above.
            throw new ConditionException("Error evaluating: ", rule, throwable);
        }
    }
}
