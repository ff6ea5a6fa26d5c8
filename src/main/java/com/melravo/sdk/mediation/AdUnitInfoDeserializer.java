/*
 * Deserializes AdUnitInfo and replaces a null network, whether missing or unrecognised by Gson,
 * with AdNetworkType.UKNOWN.
 */
package com.melravo.sdk.mediation;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

class AdUnitInfoDeserializer implements JsonDeserializer<AdUnitInfo> {

    public AdUnitInfoDeserializer() {
    }

    @Override
    public AdUnitInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // A plain Gson without this adapter is used so that parsing does not call back into
        // deserialize.
        AdUnitInfo info = new Gson().fromJson(json, AdUnitInfo.class);
        if (info.network == null) {
            info.network = AdNetworkType.UKNOWN;
        }
        return info;
    }
}
