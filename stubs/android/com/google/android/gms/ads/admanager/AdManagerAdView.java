// Stand-in for Google Mobile Ads' AdManagerAdView (the ads SDK is served by no reachable registry).
// An empty view in the banner's place: no ad is fetched or shown.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.FrameLayout;

public class AdManagerAdView extends FrameLayout {

    public AdManagerAdView(Context context) {
        super(context);
    }

    /** Nothing was fetched, so there is nothing to release. */
    public void destroy() {
    }
}
