// Stand-in for Google Mobile Ads' formats.UnifiedNativeAd: a native ad's assets. Nothing loads
// ads here, so no instance is ever made.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.MediaContent;

public abstract class UnifiedNativeAd {
    public abstract String getStore();

    public abstract String getAdvertiser();

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract Double getStarRating();

    public abstract NativeAd.Image getIcon();

    public abstract MediaContent getMediaContent();
}
