// Stand-in for Google Mobile Ads' formats.UnifiedNativeAdView: the layout holding a native ad; it
// keeps the views registered for each asset and the ad shown.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private MediaView mediaView;
    private View iconView;
    private View bodyView;
    private View headlineView;
    private View callToActionView;
    private View clickConfirmingView;
    private UnifiedNativeAd nativeAd;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    public void setIconView(View iconView) {
        this.iconView = iconView;
    }

    public void setBodyView(View bodyView) {
        this.bodyView = bodyView;
    }

    public void setHeadlineView(View headlineView) {
        this.headlineView = headlineView;
    }

    public void setCallToActionView(View callToActionView) {
        this.callToActionView = callToActionView;
    }

    public void setClickConfirmingView(View clickConfirmingView) {
        this.clickConfirmingView = clickConfirmingView;
    }

    /**
     * This stub only stores the ad and the asset views. The Mobile Ads SDK's view registers the ad
     * with those views to track clicks and impressions, and none of that happens here.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
