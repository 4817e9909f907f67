/*
 * ScrollView that, while the home pager shows its first page, mirrors its scroll offset to a
 * HomeScrollListener so the header follows. On finger release it can snap the offset to fully open
 * or fully collapsed, with the collapse height taken from the top_view_height dimension.
 */
package com.veltetor.homepages.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.veltetor.homepages.HomeActionCallback;
import com.veltetor.homepages.HomeScrollListener;
import com.browsermini.R;

public class HomeScrollView extends ScrollView{
    private View contentView;
    private HomeActionCallback uiController;
    private boolean scrollEnabled = false;
    private HomeScrollListener listener;
    /**
     * Pixel height of the top area; half of it is the snap threshold on release.
     */
    private int topHeight;
    private Context context;

    public HomeScrollView(Context context) {
        super(context);
        this.context = context;
        topHeight = getResources().getDimensionPixelOffset(R.dimen.top_view_height);
    }

    public HomeScrollView(Context context, AttributeSet attrs){
        super(context,attrs);
        this.context = context;
        topHeight = getResources().getDimensionPixelOffset(R.dimen.top_view_height);
    }

    public void setHomePageUiController(HomeActionCallback uiController){
        this.uiController = uiController;
    }
    public void setmHomeScrollListener(HomeScrollListener homeScrollListener) {
           this.listener = homeScrollListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if(getChildCount() > 0){
            contentView = getChildAt(0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // Every release reports state 1, which a HomeSlideLayout listener takes as the cue
                // to store its current offset as lastScrollY.
                listener.onPageChanged(1);
                if (scrollEnabled &&  listener != null && uiController.isTopVisible()) {
                    // With topHeight 120: a release at 80 snaps to 120 and reports refresh shown,
                    // a release at 40 snaps to 0 and reports it hidden, and a release at 120 or
                    // more is left alone.
                    if (getScrollY() > topHeight / 2 && getScrollY() < topHeight) {
                        listener.setScrollToY(topHeight);
                        scrollTo(0, topHeight);
                        listener.onRefreshStateChanged(true);
                    } else if (getScrollY() <= topHeight / 2) {
                        listener.setScrollToY(0);
                        scrollTo(0, 0);
                        listener.onRefreshStateChanged(false);
                    }
                }
                break;
            default:break;
        }
        // The event always reaches the ScrollView, so normal scrolling and flinging still run.
        return super.dispatchTouchEvent(event);
    }
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Offsets are mirrored on every scroll change, but only while the first page is current.
        if (listener != null  && uiController.isTopVisible()) {
            listener.setScrollToY(getScrollY());
        }
    }
}
