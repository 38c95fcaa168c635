// Replacement for ConvenientBanner's holder.CBViewHolderCreator (old API): makes a Holder per page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H extends Holder<?>> {
    H createHolder();
}
