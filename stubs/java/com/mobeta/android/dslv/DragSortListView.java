package com.mobeta.android.dslv;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for DragSortListView (bauerca's drag-sort-listview, served only as an AAR): a ListView
 * whose rows, while dragging is enabled, are moved by pressing a row's drag handle (attribute
 * drag_handle_id; the whole row without one) and releasing over another row. The move goes to the
 * DropListener, which setAdapter takes from an adapter that is one, as the library does. No
 * floating image of the row is drawn.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    private boolean dragEnabled = true;
    private int dragHandleId;
    private int dragFrom = INVALID_POSITION;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int attr = context.getResources().getIdentifier("drag_handle_id", "attr", context.getPackageName());
        if (attr != 0 && attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
            dragHandleId = a.getResourceId(0, 0);
            a.recycle();
        }
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof DropListener) {
            setDropListener((DropListener) adapter);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && dragEnabled && dropListener != null) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            View handle = row == null || dragHandleId == 0 ? row : row.findViewById(dragHandleId);
            if (handle != null && handle.getVisibility() == VISIBLE
                    && isOn(row, handle, ev.getX() - row.getLeft(), ev.getY() - row.getTop())) {
                dragFrom = position;
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int to = pointToPosition((int) ev.getX(), (int) ev.getY());
            int from = dragFrom - getHeaderViewsCount();
            dragFrom = INVALID_POSITION;
            to -= getHeaderViewsCount();
            if (action == MotionEvent.ACTION_UP && from >= 0 && to >= 0
                    && to < getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
                dropListener.drop(from, to);
            }
        }
        return true;
    }

    /** Whether (x, y), in the row's coordinates, falls on the handle inside it. */
    private static boolean isOn(View row, View handle, float x, float y) {
        float left = 0, top = 0;
        for (View v = handle; v != row && v != null; v = (View) v.getParent()) {
            left += v.getLeft() + v.getTranslationX();
            top += v.getTop() + v.getTranslationY();
        }
        return x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight();
    }
}
