/**
 * Stand-in for the bidding library's Waterfall: the ordered entries an auction result is merged
 * into (the caller supplies the implementation).
 */
package com.facebook.biddingkit.waterfall;

import com.facebook.biddingkit.gen.Bid;

public interface Waterfall {

    Waterfall createWaterfallCopy();

    void insert(WaterfallEntry entry);

    void insert(Bid bid);

    Iterable<WaterfallEntry> entries();
}
