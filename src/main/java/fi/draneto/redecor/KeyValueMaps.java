/*
 * Builds a two-entry map by wrapping both key/value pairs as entries and passing them to
 * EntryMapConverter.fromEntries.
 */
package fi.draneto.redecor;

import java.util.AbstractMap;
import java.util.Map;

public abstract class KeyValueMaps {

    public static Map mapOfPairs(Object k1, Object v1, Object k2, Object v2) {
        return (EntryMapConverter.fromEntries(new Map.Entry[]{new AbstractMap.SimpleEntry(k1, v1),
                new AbstractMap.SimpleEntry(k2, v2)}));
    }
}
