// Stand-in for the unserved swipemenulistview library: the menu creator, which fills a row's
// swipe menu with its items each time the menu is opened.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
