/*
 * Lays out children like a normal LinearLayout but draws them in reverse order, so the first child
 * ends up on top of later ones.
 */
package com.veltetor.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomScreenLinearLayout extends LinearLayout {
    public  CustomScreenLinearLayout(Context context) {
        super(context);
        // Without this flag the framework never calls getChildDrawingOrder, so each constructor
        // turns it on.
        setChildrenDrawingOrderEnabled(true);
    }
    public CustomScreenLinearLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
        setChildrenDrawingOrderEnabled(true);
    }
    @TargetApi(11)
    public CustomScreenLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setChildrenDrawingOrderEnabled(true);
    }
    // 倒序绘制子视图
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return childCount - i - 1;
    }
}
