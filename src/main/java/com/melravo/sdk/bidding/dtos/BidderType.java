/*
 * The networks that can bid; renaming a constant changes the key that is sent.
 */
package com.melravo.sdk.bidding.dtos;

/**
 * Networks of the in-house auction. The names are sent as the keys of the bidders' data and come
 * back as the bidder type of each bid.
 */
public enum BidderType {
    ADCOLONY,
    ADMOB,
    FACEBOOK,
    IRONSOURCE,
    VUNGLE,
    UNITY
}
