// Stand-in for the unserved Google Mobile Ads library: AdView, a banner placed in a layout.
// This stand-in shows no ad: the view stays GONE and takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Always GONE here, unlike the real AdView.
        setVisibility(GONE);
    }

    /** Takes the request for a banner; no banner is ever shown. */
    public void loadAd(AdRequest request) {
    }
}
