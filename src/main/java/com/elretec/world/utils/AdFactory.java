/*
 * Creates banner, interstitial and native ads with a default request and places views into
 * containers. The banner methods differ only in size and ad unit id, and all go through
 * buildBanner, which starts the load before returning. Native ads load through AdLoader and come
 * back to the given listener; createInstallAdView or createContentAdView then wraps them with a
 * headline view. attachAdView is how views enter a container, so an ad view sits in one slot at a
 * time.
 */
package com.elretec.world.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elretec.world.FeatureFlags;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

/**
 * Builds the ads and puts them into their slots. Each banner starts loading as it is made; the
 * ad unit ids are plain names of the slots.
 */
public class AdFactory {

    public static AdView createTopBanner(Context context, AdListener listener) {
        // SMART_BANNER spans the screen width, with a height chosen by screen size.
        return buildBanner(context, AdSize.SMART_BANNER, "banner_top", listener);
    }

    public static AdView createBottomBanner(Context context, AdListener listener) {
        return buildBanner(context, AdSize.SMART_BANNER, "banner_bottom", listener);
    }

    public static AdView createExitBanner(Context context, AdListener listener) {
        // MEDIUM_RECTANGLE is the fixed 300×250 dp size.
        return buildBanner(context, AdSize.MEDIUM_RECTANGLE, "banner_exit", listener);
    }

    /** The radar screen's banner, 50 dp high. */
    public static AdView createBanner(Context context, AdListener listener) {
        return buildBanner(context, AdSize.SMART_BANNER, "banner_radar", listener);
    }

    public static AdView createBannerAd(Context context, String adUnitId, AdListener listener) {
        return buildBanner(context, AdSize.MEDIUM_RECTANGLE, adUnitId, listener);
    }

    public static AdView createNativeAd(Context context, AdListener listener) {
        return buildBanner(context, AdSize.MEDIUM_RECTANGLE, "native_lock_screen", listener);
    }

    private static AdView buildBanner(Context context, AdSize adSize, String adUnitId, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(listener);
        // The load starts before the caller attaches the view, so the ad may arrive while the view
        // is still detached; the listener gets its events either way.
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /** Starts loading at once, so isLoaded() turns true by itself. */
    public static InterstitialAd createInterstitial(Context context, AdListener listener) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("interstitial");
        interstitialAd.setAdListener(listener);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        return interstitialAd;
    }

    public static AdRequest createGiftRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    /**
     * Makes the ad the container's only child. A shared ad view is taken from its earlier slot
     * first. A null view (ads off) leaves the container as it is.
     */
    public static void attachAdView(ViewGroup container, View adView) {
        if (adView == null) {
            return;
        }
        // A view can have only one parent; adding it to a second container without this would
        // throw IllegalStateException.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Clearing first keeps a single ad in the container when a slot is filled again.
        container.removeAllViews();
        container.addView(adView);
    }

    /** A new banner of this ad unit in the container, which is then shown. */
    public static void loadAd(LinearLayout container, String adUnitId) {
        // With ads off, nothing is built and the container's visibility stays as it was.
        if (FeatureFlags.adsEnabled) {
            // No listener is set, and the container is shown before the ad has loaded.
            attachAdView(container, buildBanner(container.getContext(), AdSize.SMART_BANNER, adUnitId, null));
            container.setVisibility(View.VISIBLE);
        }
    }

    public static void loadAd(Context context, String adUnitId, NativeAppInstallAd.OnAppInstallAdLoadedListener onLoaded,
                              AdListener listener) {
        // This loader requests only app-install ads; they arrive in onLoaded, and failures go to
        // the AdListener.
        new AdLoader.Builder(context, adUnitId).forAppInstallAd(onLoaded).withAdListener(listener).build()
                .loadAd(new AdRequest.Builder().build());
    }

    public static void loadAd(Context context, String adUnitId, NativeContentAd.OnContentAdLoadedListener onLoaded,
                              AdListener listener) {
        // The two overloads differ only in the listener type, and that type picks the native
        // format requested.
        new AdLoader.Builder(context, adUnitId).forContentAd(onLoaded).withAdListener(listener).build()
                .loadAd(new AdRequest.Builder().build());
    }

    public static NativeAppInstallAdView createInstallAdView(Context context, NativeAppInstallAd nativeAd) {
        NativeAppInstallAdView adView = new NativeAppInstallAdView(context);
        TextView headline = new TextView(context);
        headline.setText(nativeAd.getHeadline());
        adView.addView(headline);
        // The headline must be both a child and registered with setHeadlineView so a tap on it
        // counts for the ad; setNativeAd comes last, after the asset views are set.
        adView.setHeadlineView(headline);
        adView.setNativeAd(nativeAd);
        return adView;
    }

    public static NativeContentAdView createContentAdView(Context context, NativeContentAd nativeAd) {
        NativeContentAdView adView = new NativeContentAdView(context);
        TextView headline = new TextView(context);
        headline.setText(nativeAd.getHeadline());
        adView.addView(headline);
        adView.setHeadlineView(headline);
        // Same steps as createInstallAdView, for the content format.
        adView.setNativeAd(nativeAd);
        return adView;
    }
}
