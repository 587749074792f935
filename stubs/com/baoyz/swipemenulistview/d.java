// Stand-in for the unserved swipemenulistview library: one item of a row's swipe menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class d {

    /** The context the item was made with. */
    public Context a;
    /** The item's icon. */
    public Drawable c;
    /** The item's width in pixels (0 or less: as wide as its icon). */
    public int g;

    public d(Context context) {
        this.a = context;
    }
}
