/*
 * Produces auction ids from random UUIDs, so two calls collide only with negligible chance.
 */
package com.melravo.sdk.bidding.utils;

import java.util.UUID;

/**
 * Random ids for auctions.
 */
public abstract class RandomString {

    /**
     * A new random id on every call, e.g. "3f2a9c4e-8b1d-4c77-9e0a-5d6b7c8d9e0f".
     */
    public static String get() {
        return UUID.randomUUID().toString();
    }
}
