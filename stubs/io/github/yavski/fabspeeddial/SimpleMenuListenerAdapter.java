// Stand-in for the unserved fabspeeddial library: the listener told which menu item of a
// FabSpeedDial was chosen; it handles nothing until overridden.
package io.github.yavski.fabspeeddial;

import android.view.MenuItem;

public class SimpleMenuListenerAdapter {
    /** Called when the item is chosen; returns true when it was handled. */
    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }
}
