/**
 * Stand-in for the AdColony SDK's AdColonyAdOptions: per-request options, such as the ad markup
 * ("adm") of a bid won in an auction.
 */
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAdOptions {

    final Map<String, String> options = new HashMap<>();

    public AdColonyAdOptions setOption(String key, String value) {
        options.put(key, value);
        return this;
    }
}
