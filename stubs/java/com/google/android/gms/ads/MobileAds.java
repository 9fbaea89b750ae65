// Stand-in for Google Mobile Ads' MobileAds (play-services-ads, not served here). There is no ads
// SDK to start: it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
