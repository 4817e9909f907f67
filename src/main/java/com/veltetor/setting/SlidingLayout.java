package com.veltetor.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The swipe-back frame of SlidingActivity: its last child (the screen) follows a drag to the right
 * over the first (the previous screen's snapshot). Let go past half the width, the screen slides
 * out and the listener hears 1; otherwise it goes back to 0.
 */
public class SlidingLayout extends FrameLayout {

    public interface PanelSlideListener {
        /** How far the panel is slid away, 0 (in place) to 1 (gone). */
        void onPanelSlide(View panel, float slideOffset);
    }

    private final int touchSlop;
    private Drawable shadow;
    private int sliderFadeColor;
    private PanelSlideListener panelSlideListener;
    private boolean slideable = true;
    private boolean dragging;
    private float downX;
    private float downY;

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShadowResource(int resId) {
        shadow = getResources().getDrawable(resId);
    }

    /** The colour laid over the snapshot, fading as the panel slides away; 0 for none. */
    public void setSliderFadeColor(int color) {
        sliderFadeColor = color;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    private View panel() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slideable) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            dragging = dragging || (dx > touchSlop && dx > Math.abs(ev.getY() - downY));
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slideable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                slideTo(Math.max(0, ev.getX() - downX));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                slideTo(panel().getTranslationX() > getWidth() / 2 ? getWidth() : 0);
                break;
        }
        return true;
    }

    private void slideTo(float x) {
        panel().setTranslationX(x);
        invalidate();
        if (panelSlideListener != null && getWidth() > 0) {
            panelSlideListener.onPanelSlide(panel(), x / getWidth());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        int left = (int) panel().getTranslationX();
        if (child == panel() && shadow != null && left > 0) {
            shadow.setBounds(left - shadow.getIntrinsicWidth(), 0, left, getHeight());
            shadow.draw(canvas);
        }
        boolean invalidated = super.drawChild(canvas, child, drawingTime);
        if (child != panel() && Color.alpha(sliderFadeColor) > 0) {
            int alpha = (int) (Color.alpha(sliderFadeColor) * (1 - (float) left / Math.max(1, getWidth())));
            canvas.drawColor(alpha << 24 | (sliderFadeColor & 0xffffff));
        }
        return invalidated;
    }
}
