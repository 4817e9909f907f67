package com.veltetor.search;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.browsermini.R;

/**
 * The long-press menu of the address screen's lists: a "delete" popup where the list was
 * touched; its tap hands the selected item to the listener.
 */
public class ItemActionHelper {

    public interface OnDeleteListener {
        void onDelete(String item);
    }

    private final Activity activity;
    private final OnDeleteListener listener;
    private String selectedItem;
    private int touchX;
    private int touchY;

    /** Set on the list, so that the popup opens where the finger is. */
    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchX = (int) event.getRawX();
                touchY = (int) event.getRawY();
            }
            return false;
        }
    };

    public ItemActionHelper(Activity activity, OnDeleteListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setSelectedItem(String item) {
        selectedItem = item;
    }

    public void showPopup(View anchor) {
        TextView delete = new TextView(activity);
        delete.setText(R.string.url_enter_delete);
        delete.setBackgroundResource(R.drawable.urlenter_clean_bg_selector);
        delete.setGravity(Gravity.CENTER);
        final PopupWindow popup = new PopupWindow(delete, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final String item = selectedItem;
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                listener.onDelete(item);
            }
        });
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, touchX, touchY);
    }
}
