/*
 * LinearLayout used as a collapsible header: its own vertical scroll offset, kept between
 * minScroll and slidingHeight (the height of its top_layout child), hides the top area. As a
 * HomeScrollListener it takes offsets from the scroll view and stores refresh state in atBottom.
 * The home pager reads lastScrollY, atBottom and slidingHeight to drive it during swipes.
 */
package com.veltetor.homepages.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.veltetor.homepages.HomeScrollListener;
import com.browsermini.R;

import java.util.Timer;
import java.util.TimerTask;

public class HomeSlideLayout extends LinearLayout implements HomeScrollListener {

    /**
     * Re-read on each layout pass and 0 until the first one.
     */
    private int slidingHeight = 0;
    private Timer timer;
    private int lastScrollY;
    private int minScroll = 0;
    private boolean atBottom;

    private int defaultValue = 8;

    public HomeSlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeSlideLayout(Context context) {
        super(context);
    }

    @Override
    public void onRefreshStateChanged(boolean showOrHide) {
        this.atBottom = showOrHide;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View topLayout = findViewById(R.id.top_layout);
        if(topLayout != null){
            slidingHeight = topLayout.getHeight();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void scrollBy(int x, int y) {
        // Keeps scrollBy from moving above 0: at scrollY 30, a step of -50 becomes -30.
        if (getScrollY() + y < 0 ){
            y = getScrollY() * -1;
        }
        super.scrollBy(x, y);
    }

    @Override
    public void setScrollToY(int y) {
        // With slidingHeight 200, a value of 150 scrolls there and clears atBottom, 250 clamps to
        // 200 and sets atBottom, and -10 clamps to 0 leaving atBottom unchanged.
        if (y >= minScroll && y <= slidingHeight) {
            scrollTo(0, y);
            invalidate();
            atBottom = false;
        } else if(y < minScroll) {
            scrollTo(0, minScroll);
        }else {
            scrollTo(0, slidingHeight);
            invalidate();
            atBottom = true;
        }
    }

    @Override
    public void onPageChanged( int state) {
        // Only state 1, sent on finger release, records the offset.
        if (state == 1) {
            setLastScrollY(getScrollY());
        }

    }

    public int getLastScrollY() {
        return lastScrollY;
    }

    public void setLastScrollY(int lastScrollY) {
        this.lastScrollY = lastScrollY;
    }


    public void scheduleScrollToHeight(){
        if(timer == null) timer = new Timer();
        // Ticks start after 50 ms and repeat every 10 ms on the timer thread; each posts to the UI
        // thread, and the first posted run collapses the header and cancels the timer.
        timer.schedule(new TimerTask() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                HomeSlideLayout.this.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollTo(0, slidingHeight);
                        if(timer != null) timer.cancel();
                        timer = null;
                    }
                });
            }
        },50,10);
    }

    public void scrollToY(int i) {
        scrollTo(0, i);
        invalidate();
    }

    public boolean isAtBottom() {
        return atBottom;
    }

    public int getmSldingHeight() {
        return slidingHeight;
    }
}
