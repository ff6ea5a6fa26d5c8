/*
 * Builds a map from two key-value pairs: first is keyed to second and third to fourth, passed in
 * that order as two entries to EntryMapConverter.fromEntries, which builds the returned map.
 */
package fi.draneto.redecor;

import java.util.AbstractMap;
import java.util.Map;

abstract public class PairMapFactory {
    public static Map pairsToMap(
            Object first,
            Object second,
            Object third,
            Object fourth) {
        return EntryMapConverter.fromEntries(new Map.Entry[]{
                new AbstractMap.SimpleEntry<>(first, second),
                new AbstractMap.SimpleEntry<>(third, fourth)});
    }
}
