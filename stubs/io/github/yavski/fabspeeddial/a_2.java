// Stand-in for the unserved fabspeeddial library: the listener told which menu item of a
// FabSpeedDial was chosen.
package io.github.yavski.fabspeeddial;

import android.view.MenuItem;

public interface a_2 {
    /** Called when the item is chosen; returns true when it was handled. */
    boolean a(MenuItem item);
}
