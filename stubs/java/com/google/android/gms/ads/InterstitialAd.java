// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads 15.0.x, not served): shows nothing; loadAd
// posts "loaded", show() reports the ad opened and then posts its close, so flows waiting on the close go on.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Succeeds even with no unit id set, where the library throws, and never calls
     * onAdFailedToLoad.
     */
    public void loadAd(AdRequest adRequest) {
        handler.post(() -> {
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** As the real one, a shown ad is used up: isLoaded() is false until the next load. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onAdOpened();
            handler.post(adListener::onAdClosed);
        }
    }
}
