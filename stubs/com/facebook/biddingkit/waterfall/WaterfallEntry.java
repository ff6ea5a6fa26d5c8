/**
 * Stand-in for the bidding library's WaterfallEntry: one entry of a waterfall, with its price in
 * CPM cents and, for an auction entry, the bid behind it.
 */
package com.facebook.biddingkit.waterfall;

import com.facebook.biddingkit.gen.Bid;

public interface WaterfallEntry {

    String getEntryName();

    double getCPMCents();

    Bid getBid();
}
