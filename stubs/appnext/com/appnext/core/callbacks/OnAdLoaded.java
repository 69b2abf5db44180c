// Stand-in for the Appnext ad SDK (not served by any registry): the load callback this app sets.
package com.appnext.core.callbacks;

import com.appnext.core.AppnextAdCreativeType;

public interface OnAdLoaded {
    void adLoaded(String placementID, AppnextAdCreativeType appnextAdCreativeType);
}
