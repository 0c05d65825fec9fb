// Stand-in for Google Mobile Ads' formats.NativeAppInstallAdView (play-services-ads 15.0.x, not served): a plain
// FrameLayout holding the views the app fills; it tracks no impressions or clicks.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class NativeAppInstallAdView extends FrameLayout {
    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
    }

    /**
     * Keeps neither the ad nor the headline view, which the library registers for clicks.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
