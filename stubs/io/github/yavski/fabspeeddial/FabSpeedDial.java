// Stand-in for the unserved fabspeeddial library: FabSpeedDial, a floating button that opens a
// menu. The menu resource comes from the layout attribute app:fabMenu. Tapping the button
// (a "+" Button, the only child) shows the menu's items in a PopupMenu anchored to it; choosing
// an item calls the listener set with setMenuListener.
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

public class FabSpeedDial extends FrameLayout {

    private final Button button;
    private final int menuRes;
    private SimpleMenuListenerAdapter menuListener;

    public FabSpeedDial(Context context) {
        this(context, null);
    }

    public FabSpeedDial(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FabSpeedDial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        menuRes = readMenuRes(attrs);
        button = new Button(context);
        button.setText("+");
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu();
            }
        });
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.BOTTOM));
    }

    public void setMenuListener(SimpleMenuListenerAdapter listener) {
        this.menuListener = listener;
    }

    private void openMenu() {
        if (menuRes == 0) {
            return;
        }
        // Items appear in a PopupMenu here, not as the library's mini buttons.
        PopupMenu popup = new PopupMenu(getContext(), button);
        popup.inflate(menuRes);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return menuListener != null && menuListener.onMenuItemSelected(item);
            }
        });
        popup.show();
    }

    /** The resource id of the layout attribute named fabMenu, or 0 when it is missing. */
    private static int readMenuRes(AttributeSet attrs) {
        if (attrs == null) {
            return 0;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("fabMenu".equals(name) || (name != null && name.endsWith(":fabMenu"))) {
                return attrs.getAttributeResourceValue(i, 0);
            }
        }
        return 0;
    }
}
