/*
 * Process-wide holder for the last CMP payload given to parsePayload and the TCF string Gson
 * extracts from it, which the getters read back. The raw payload is always kept, even when parsing
 * fails.
 */
package com.melravo.sdk.cmp;

import app.util.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class CmpPayloadParser {

    private static CmpPayloadParser instance;

    private String payload;
    private String tcfString;

    private Gson gson = new GsonBuilder().create();

    private CmpPayloadParser() {
    }

    public static CmpPayloadParser getInstance() {
        if (instance == null) {
            instance = new CmpPayloadParser();
        }
        return instance;
    }

    public String getPayload() {
        return payload;
    }

    /**
     * Gson returns null for null or empty input, so the getter call throws and lands in the catch
     * block, just like malformed JSON.
     */
    public void parsePayload(String payload) {
        this.payload = payload;
        try {
            CmpPayload cmpPayload = gson.fromJson(payload, CmpPayload.class);
            this.tcfString = cmpPayload.getTcfString();
        } catch (Exception e) {
            // Clearing the field stops a stale TCF string from an earlier payload from outliving a
            // bad one.
            this.tcfString = null;
            Logger.logDebug("CMPPayload string has wrong format!");
        }
    }

    public String getTcfString() {
        return tcfString;
    }
}
