package com.veltetor.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The news page's channel tabs: the same scrolling row of page titles as SlidingTabLayout.
 */
public class PagerSlidingTabStrip extends SlidingTabLayout {

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
