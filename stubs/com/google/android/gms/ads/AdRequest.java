// Stand-in for the unserved Google Mobile Ads library: AdRequest, the request passed to
// AdView.loadAd and InterstitialAd.loadAd, made with new AdRequest.Builder().build().
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    /** Builds an ad request. */
    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
