// Stand-in for the unserved Google Mobile Ads library: MobileAds, the start-up call of the ad
// service. This stand-in talks to no ad service, so starting it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    /** Starts the ad service for the given app id. Nothing to start here. */
    public static void initialize(Context context, String appId) {
    }
}
