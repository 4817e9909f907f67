/*
 * A ViewPager that a lock flag can freeze. While locked it refuses touch events and interception
 * and ignores setCurrentItem(int). A separate flag decides whether nested ViewPagers are reported
 * as scrollable.
 */
package com.veltetor.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LockableViewPager extends ViewPager {

    private boolean locked = false;
    private boolean scrollable = true;

    public LockableViewPager(Context context) {
        super(context);
    }

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When locked, this returns false before super is reached, so the pager does not consume
        // the touch.
        return !locked && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !locked && super.onInterceptTouchEvent(event);
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // While scrollable is true, any nested ViewPager is reported as unable to scroll, so this
        // pager takes the horizontal swipe itself. When scrollable is false, super decides.
        if (v != this && scrollable && v instanceof ViewPager) {
            return false;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    public void setCanScroll(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public void setCurrentItem(int item) {
        // Only this one-argument overload is guarded. While locked, the call is dropped rather
        // than deferred.
        if (!locked) {
            super.setCurrentItem(item);
        }
    }


}
