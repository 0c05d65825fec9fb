// Stand-in for Google Mobile Ads' formats.NativeContentAd (play-services-ads 15.0.x, not served).
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd extends NativeAd {
    /**
     * Of the library's assets, only the headline is here.
     */
    public abstract CharSequence getHeadline();

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd nativeContentAd);
    }
}
