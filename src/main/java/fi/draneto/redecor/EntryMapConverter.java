/*
 * Turns an array of key/value entries into one raw map; an empty array gives an empty map, and a
 * null array throws NullPointerException at the loop.
 */
package fi.draneto.redecor;

import java.util.HashMap;
import java.util.Map;

public abstract class EntryMapConverter {

    /**
     * Builds a map from the entries, put in array order (a later entry with the same key wins).
     * The map is raw and goes to Flutter's codec, so a HashMap serves.
     */
    public static Map fromEntries(Map.Entry[] entries) {
        Map map = new HashMap();
        for (Map.Entry entry : entries) {
            map.put(entry.getKey(), entry.getValue());
        }
        return map;
    }
}
