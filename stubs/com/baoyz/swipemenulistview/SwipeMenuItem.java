// Stand-in for the unserved swipemenulistview library: one item of a row's swipe menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    private final Context context;
    /** The item's icon. */
    Drawable icon;
    /** The item's width in pixels (0 or less: as wide as its icon). */
    int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    /** Sets the icon from a drawable resource. */
    public void setIcon(int resId) {
        this.icon = context.getResources().getDrawable(resId);
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
