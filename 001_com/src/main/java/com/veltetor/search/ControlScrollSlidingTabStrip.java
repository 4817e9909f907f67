package com.veltetor.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tabs above a ViewPager: one title per page (tap to show it), the shown page's title in its
 * own colour, and a line under it.
 */
public class ControlScrollSlidingTabStrip extends LinearLayout {
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegate;
    private final Paint underline = new Paint();
    private boolean shouldExpand = true;

    public ControlScrollSlidingTabStrip(Context context) {
        this(context, null);
    }

    public ControlScrollSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        underline.setColor(0xFF3B8CEB);
    }

    public void setViewPager(final ViewPager pager) {
        this.pager = pager;
        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            addView(tab, shouldExpand ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                invalidate();
                if (delegate != null) {
                    delegate.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                invalidate();
                if (delegate != null) {
                    delegate.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegate != null) {
                    delegate.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /** Tabs share the width (true) or take their titles' width; set before setViewPager. */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegate = listener;
    }

    public void setTextSize(int px) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        }
    }

    /** The tab at position takes the selected colour, the others the plain one (colour resources). */
    public void setTabColors(int position, int selectedColorRes, int colorRes) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(getResources().getColor(i == position ? selectedColorRes : colorRes));
        }
    }

    public void setUnderlineColor(int color) {
        underline.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pager == null || getChildCount() == 0) {
            return;
        }
        View tab = getChildAt(Math.min(pager.getCurrentItem(), getChildCount() - 1));
        int height = Math.max(2, getHeight() / 16);
        canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), underline);
    }
}
