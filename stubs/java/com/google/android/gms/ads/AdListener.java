// Stand-in for Google Mobile Ads' AdListener (play-services-ads 15.0.x, not served): the callbacks the app overrides.
package com.google.android.gms.ads;

/**
 * Lacks the library's click, impression and left-application callbacks.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
