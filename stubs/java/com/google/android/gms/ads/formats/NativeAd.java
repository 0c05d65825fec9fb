// Stand-in for Google Mobile Ads' formats.NativeAd (play-services-ads 15.0.x, not served): the base of the native ads.
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
}
