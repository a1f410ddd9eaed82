// Stand-in for Google Mobile Ads' MobileAds: plain, no ads SDK runs here, so initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
