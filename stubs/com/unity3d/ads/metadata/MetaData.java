/**
 * Stand-in for Unity Ads' MetaData: key/value settings (privacy consent, privacy mode) that take
 * effect on commit.
 */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {

    /** Values committed so far, shared by all MetaData objects as the SDK's settings. */
    private static final Map<String, Object> committed = new HashMap<>();

    private final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) {
    }

    /**
     * Sets one value for the next commit. Returns true.
     */
    public boolean set(String key, Object value) {
        values.put(key, value);
        return true;
    }

    /**
     * Hands the values set so far to the SDK.
     */
    public void commit() {
        synchronized (committed) {
            committed.putAll(values);
        }
    }
}
