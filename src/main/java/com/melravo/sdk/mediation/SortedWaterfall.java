/*
 * Keeps bidding-kit waterfall entries in a TreeSet, so iteration follows the entries' natural
 * ordering. Bids are wrapped in BidWaterfallEntry when inserted.
 */
package com.melravo.sdk.mediation;

import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A waterfall that maintains entries in sorted order.
 *
 */
class SortedWaterfall implements Waterfall {

    /**
     * Entries must be Comparable, and an entry that compares equal to an existing one is not
     * added.
     */
    SortedSet<WaterfallEntry> entries = new TreeSet<>();

    @Override
    public Waterfall createWaterfallCopy() {
        // Copies the set but not the entries; both waterfalls share the same entry objects.
        Waterfall newWaterfall = new SortedWaterfall();

        for (WaterfallEntry entry : entries) {
            newWaterfall.insert(entry);
        }

        return newWaterfall;
    }

    public SortedWaterfall() {
    }

    @Override
    public void insert(WaterfallEntry entry) {
        entries.add(entry);
    }


    @Override
    public void insert(Bid bid) {
        BidWaterfallEntry bidWaterfallEntry = new BidWaterfallEntry(bid, bid.getPrice(), bid.getBidderName());
        entries.add(bidWaterfallEntry);
    }

    @Override
    public Iterable<WaterfallEntry> entries() {
        // Returns the live set, so later inserts are visible through it.
        return entries;
    }
}
