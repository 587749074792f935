// Stand-in for the unserved swipemenulistview library: a row's swipe menu, the list of items a
// menu creator adds to it.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<>();

    /** Adds an item at the end of the menu. */
    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
