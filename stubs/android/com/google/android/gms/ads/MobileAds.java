// Stand-in for Google Mobile Ads' MobileAds (the ads SDK is served by no reachable registry).
// No ads are fetched: there is nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
