// Stand-in for the unserved Google Mobile Ads library: InterstitialAd, a full-screen ad.
// This stand-in shows no ad: loading marks it loaded, showing uses the loaded ad up and
// puts nothing on the screen.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** Names the ad unit to load from; no ad service is asked here. */
    public void setAdUnitId(String adUnitId) {
    }

    /** Loads an ad: afterwards isLoaded() is true until the ad is shown. */
    public void loadAd(AdRequest request) {
        // Loaded at once; the real load is asynchronous.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad, which here is nothing visible; a shown ad must be loaded again. */
    public void show() {
        loaded = false;
    }
}
