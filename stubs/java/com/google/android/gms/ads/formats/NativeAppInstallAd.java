// Stand-in for Google Mobile Ads' formats.NativeAppInstallAd (play-services-ads 15.0.x, not served).
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd extends NativeAd {
    /**
     * Of the library's assets, only the headline is here.
     */
    public abstract CharSequence getHeadline();

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd);
    }
}
