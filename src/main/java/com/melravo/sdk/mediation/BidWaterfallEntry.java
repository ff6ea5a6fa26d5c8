/*
 * Wraps a BiddingKit Bid with its CPM price and bidder name so it can sit in a waterfall and be
 * sorted. compareTo orders by price descending, then by bidder name ascending, so two bidders at
 * one price still compare as different.
 */
package com.melravo.sdk.mediation;

import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

/**
 * A BiddingKit bid as a waterfall entry. Entries order by price, highest first, then by name, so
 * entries of different bidders at one price are all kept.
 */
class BidWaterfallEntry implements WaterfallEntry, Comparable<WaterfallEntry> {

    private final Bid bid;
    private final double price;
    private final String bidderName;

    /**
     * The price is in CPM cents, as the bid gives it.
     */
    BidWaterfallEntry(Bid bid, double price, String bidderName) {
        this.bid = bid;
        this.price = price;
        this.bidderName = bidderName;
    }

    @Override
    public Bid getBid() {
        return bid;
    }

    @Override
    public double getCPMCents() {
        return price;
    }

    @Override
    public String getEntryName() {
        return bidderName;
    }

    @Override
    public int compareTo(WaterfallEntry other) {
        // Arguments are swapped (other first), which gives descending price: for prices 120 and
        // 80, the 120 entry compares as smaller and sorts first.
        int byPrice = Double.compare(other.getCPMCents(), price);
        // String.valueOf turns a null name into "null", so a null bidder name sorts as that text
        // instead of throwing.
        return byPrice != 0 ? byPrice : String.valueOf(bidderName).compareTo(String.valueOf(other.getEntryName()));
    }

    @Override
    public String toString() {
        return "BidWaterfallEntry{" + bidderName + ", cpmCents=" + price + '}';
    }
}
