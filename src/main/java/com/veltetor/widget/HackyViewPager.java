/*
 * A ViewPager whose touch interception is guarded. It calls the normal interception only when
 * AppInfo reports an SDK version above 10. If that call throws, it returns false instead of
 * crashing, so child views keep the gesture.
 */
package com.veltetor.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.veltetor.util.AppInfo;

/**
 * ViewPager that swallows exceptions thrown while intercepting touch events.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {

        boolean onInterceptTouchEvent = false;

        try {
            // only intercept on system versions above 10
            if (AppInfo.getSdkVersion() > 10) {
                onInterceptTouchEvent = super.onInterceptTouchEvent(e);
            }

        } catch (IllegalArgumentException e1) {
            // An IllegalArgumentException is logged with its stack trace. Any other exception is
            // dropped silently, and both paths return false.
            e1.printStackTrace();
        } catch (Exception e1) {
        }

        return onInterceptTouchEvent;

    }
}
