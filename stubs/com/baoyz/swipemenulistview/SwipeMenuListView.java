// Stand-in for the unserved swipemenulistview library: SwipeMenuListView, a ListView whose rows
// swipe open to show action items. Each row the list shows is a FrameLayout whose first child is
// the row view from the app's adapter and whose second child is a horizontal LinearLayout, the
// menu, GONE until the row is swiped. A horizontal swipe on a row in the set direction fills
// that menu from the menu creator (child k is item k, an ImageView) and makes it visible;
// tapping item k calls the menu item listener with (row position, menu, k) and hides the menu.
// Vertical moves and taps go to the ListView as usual.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

    /** Swiping a row towards the left opens its menu; a negative direction: the right. */
    public static final int DIRECTION_LEFT = 1;

    /** Told which item of which row's menu was tapped. */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private static final int MENU_BACKGROUND = 0xFFDDDDDD;

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int swipeDirection = DIRECTION_LEFT;

    private RowAdapter rowAdapter;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;
    private int openPosition = INVALID_POSITION;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.menuCreator = creator;
    }

    public void setSwipeDirection(int direction) {
        this.swipeDirection = direction;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        rowAdapter = adapter == null ? null : new RowAdapter(adapter);
        super.setAdapter(rowAdapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swiping = false;
                downX = ev.getX();
                downY = ev.getY();
                downPosition = toRowPosition(pointToPosition((int) downX, (int) downY));
                if (openPosition != INVALID_POSITION && downPosition != openPosition) {
                    closeMenu();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && downPosition != INVALID_POSITION && menuCreator != null) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        swiping = true;
                        // The list stops treating this gesture as a tap, long press or scroll.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        boolean towardsLeft = dx < 0;
                        if (towardsLeft == (swipeDirection > 0)) {
                            // In this stub the menu appears at once over the row's end, with no
                            // slide; in the library the row content follows the finger, and the
                            // menu opens or closes on release.
                            openMenu(downPosition);
                        } else if (downPosition == openPosition) {
                            closeMenu();
                        }
                    }
                }
                if (swiping) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** The app adapter's position for a list position, or INVALID_POSITION. */
    private int toRowPosition(int listPosition) {
        if (listPosition == INVALID_POSITION || rowAdapter == null) {
            return INVALID_POSITION;
        }
        int position = listPosition - getHeaderViewsCount();
        return position >= 0 && position < rowAdapter.getCount() ? position : INVALID_POSITION;
    }

    private Row rowAt(int position) {
        View child = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        return child instanceof Row ? (Row) child : null;
    }

    private void openMenu(int position) {
        closeMenu();
        Row row = rowAt(position);
        if (row != null && row.showMenu(position)) {
            openPosition = position;
        }
    }

    private void closeMenu() {
        openPosition = INVALID_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Row) {
                ((Row) child).hideMenu();
            }
        }
    }

    private void onMenuItemClick(int position, SwipeMenu menu, int index) {
        if (menuItemClickListener != null) {
            // This stub ignores the listener's result and always closes the menu; in the library,
            // a true result leaves the menu open.
            menuItemClickListener.onMenuItemClick(position, menu, index);
        }
        closeMenu();
    }

    /** One row: the app's row view (child 0) and its menu (child 1). */
    private final class Row extends FrameLayout {

        private final LinearLayout menu;
        private View content;

        Row(Context context) {
            super(context);
            menu = new LinearLayout(context);
            menu.setOrientation(LinearLayout.HORIZONTAL);
            menu.setBackgroundColor(MENU_BACKGROUND);
            menu.setVisibility(GONE);
            addView(menu, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT));
        }

        void setContent(View view) {
            if (view == content) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (view.getLayoutParams() == null) {
                addView(view, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
            } else {
                addView(view, 0);
            }
            content = view;
        }

        /** Fills the menu from the creator and shows it; false when it has no items. */
        boolean showMenu(final int position) {
            menu.removeAllViews();
            final SwipeMenu items = new SwipeMenu();
            if (menuCreator != null) {
                // This stub calls the creator each time a menu opens; the library calls it when
                // the adapter makes a new row view.
                menuCreator.create(items);
            }
            if (items.items.isEmpty()) {
                menu.setVisibility(GONE);
                return false;
            }
            for (int k = 0; k < items.items.size(); k++) {
                SwipeMenuItem item = items.items.get(k);
                ImageView icon = new ImageView(getContext());
                icon.setImageDrawable(item.icon);
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                final int index = k;
                icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(position, items, index);
                    }
                });
                int width = item.width > 0 ? item.width : LinearLayout.LayoutParams.WRAP_CONTENT;
                menu.addView(icon, new LinearLayout.LayoutParams(width,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) menu.getLayoutParams();
            params.gravity = swipeDirection > 0 ? Gravity.END : Gravity.START;
            menu.setLayoutParams(params);
            menu.setVisibility(VISIBLE);
            return true;
        }

        void hideMenu() {
            menu.setVisibility(GONE);
            menu.removeAllViews();
        }
    }

    /** Wraps the app's adapter so each row view sits in a Row. */
    private final class RowAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        RowAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(parent.getContext());
            row.setContent(adapter.getView(position, row.content, parent));
            if (position == openPosition) {
                if (!row.showMenu(position)) {
                    openPosition = INVALID_POSITION;
                }
            } else {
                row.hideMenu();
            }
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
