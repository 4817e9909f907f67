/*
 * Sends every touch and key event to the single child chosen by index, whatever the touch
 * position. The other children never see input. setTargetChild picks that child and focuses it,
 * and each dispatch method looks it up again on every event.
 */
package com.veltetor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

@Deprecated
public class EventRedirectingFrameLayout extends FrameLayout {

    public EventRedirectingFrameLayout(Context context) {
        super(context);
    }

    public EventRedirectingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventRedirectingFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Defaults to 0, so the first child receives events until another index is set.
     */
    private int targetChild;

    /**
     * An index outside 0 to childCount - 1 is ignored and leaves the current target and focus
     * unchanged.
     */
    public void setTargetChild(int index) {
        if (index >= 0 && index < getChildCount()) {
            targetChild = index;
            getChildAt(targetChild).requestFocus();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getChildAt returns null when the stored index no longer exists, for example after
        // children are removed, and the event is then reported as unhandled.
        View target = getChildAt(targetChild);
        if (target != null) {
            return target.dispatchTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View target = getChildAt(targetChild);
        if (target != null) {
            return target.dispatchKeyEvent(event);
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        View target = getChildAt(targetChild);
        if (target != null) {
            return target.dispatchKeyEventPreIme(event);
        }
        return false;
    }


}
