package com.melravo.sdk.providers.admob;

import com.melravo.sdk.mediation.AdType;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is used to generate a single request Id for a single impression, when using Admob Hybrid
 * setup.
 */
public class PlacementRequestIds {
    /**
     * Created lazily on the first getInstance call.
     */
    static PlacementRequestIds instance;

    public static PlacementRequestIds getInstance() {
        if (instance == null) {
            instance = new PlacementRequestIds();
            return instance;
        }
        return instance;
    }

    private Map<AdType, Entry> ids = new ConcurrentHashMap<>();

    private PlacementRequestIds() {
    }

    /**
     * The rule applies per ad type. A non-single-use call creates an id and keeps returning it.
     * The next single-use call returns that same id and removes it. A single-use call that finds
     * no consumable id gets a fresh id, and later non-single-use calls reuse that one.
     */
    public String getPlacementRequestId(AdType type, boolean isSingleUse) {
        if (ids.isEmpty() || !ids.containsKey(type) || ids.get(type) == null) {
            //not generated or not used or is a new AdType
            Entry entry = new Entry(!isSingleUse);
            ids.put(type, entry);
            return entry.getRequestId();
        } else if (isSingleUse) { //check if previous is allowed reuse or not
            Entry entry = ids.get(type);
            if (entry.isSingleUse()) {
                //removes an entry if and only if its isSingleUse
                ids.remove(type);
                return entry.getRequestId();
            } else { //the previous request id is not single use, so regenerate it
                Entry entryForSingleUse = new Entry(false);
                ids.put(type, entryForSingleUse);
                return entryForSingleUse.getRequestId();
            }
        } else { //return previous id
            Entry entry = ids.get(type);
            return entry.getRequestId();
        }
    }

    /**
     * singleUse marks an id that the next single-use request may take and remove.
     */
    public class Entry {
        private final String requestId;
        private final boolean singleUse;

        private String generateId() {
            // A UUID with its dashes removed has 32 hex characters. The first 16 are kept.
            return UUID.randomUUID().toString().replaceAll("-", "")
                    .substring(0, 16);
        }

        private Entry(boolean singleUse) {
            requestId = generateId();
            this.singleUse = singleUse;
        }

        //the placement request id
        public String getRequestId() {
            return requestId;
        }

        public boolean isSingleUse() {
            return singleUse;
        }
    }
}
