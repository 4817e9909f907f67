package com.veltetor.search;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.veltetor.widget.SlidingTabLayout;

import java.util.List;

/**
 * The tabs above a ViewPager (a SlidingTabLayout, without dividers): the shown page's title in
 * its own colour, and a line under it.
 */
public class ControlScrollSlidingTabStrip extends SlidingTabLayout {

    public ControlScrollSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDividerColors(0);
        setSelectedIndicatorColors(0xFF3B8CEB);
    }

    /** The tabs share the width: SlidingTabLayout's row fills it. */
    public void setShouldExpand(boolean shouldExpand) {
    }

    public void setTextSize(int px) {
        for (TextView tab : getTabViewList()) {
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        }
    }

    /** The tab at position takes the selected colour, the others the plain one (colour resources). */
    public void setTabColors(int position, int selectedColorRes, int colorRes) {
        List<TextView> tabs = getTabViewList();
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(getResources().getColor(i == position ? selectedColorRes : colorRes));
        }
    }

    public void setUnderlineColor(int color) {
        setSelectedIndicatorColors(color);
    }
}
