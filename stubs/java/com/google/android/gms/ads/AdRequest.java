// Stand-in for Google Mobile Ads' AdRequest (play-services-ads 15.0.x, not served): an empty request.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    /**
     * Has no targeting or test-device options.
     */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
