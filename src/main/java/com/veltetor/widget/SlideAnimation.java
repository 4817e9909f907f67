package com.veltetor.widget;

import android.view.animation.TranslateAnimation;

/**
 * The bottom bar's fly-to-the-tab-button move: a translation between two points, each given as a
 * type (absolute, relative to self or to the parent) and a value, as TranslateAnimation takes them.
 */
public class SlideAnimation extends TranslateAnimation {

    public SlideAnimation(int fromXType, float fromXValue, int toXType, float toXValue,
                          int fromYType, float fromYValue, int toYType, float toYValue) {
        super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
    }
}
