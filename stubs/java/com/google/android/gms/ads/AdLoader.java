// Stand-in for Google Mobile Ads' AdLoader (play-services-ads 15.0.x, not served): loadAd posts a placeholder
// native ad (headline "Ad") to the app-install listener, or else to the content listener, on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest adRequest) {
        // Always delivers a fixed ad whose headline is "Ad" and never contacts a server. With both
        // listeners set, the app-install one always gets the ad, whereas the library serves
        // whichever format the server returns.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (builder.appInstallListener != null) {
                builder.appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd() {
                    @Override
                    public CharSequence getHeadline() {
                        return "Ad";
                    }
                });
            } else if (builder.contentListener != null) {
                builder.contentListener.onContentAdLoaded(new NativeContentAd() {
                    @Override
                    public CharSequence getHeadline() {
                        return "Ad";
                    }
                });
            }
        });
    }

    public static class Builder {
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        /** The stand-in never fails, so the listener is not called. */
        public Builder withAdListener(AdListener adListener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
