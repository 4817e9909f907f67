/*
 * Lays out the menu's item views as one vertical column beside a centre point and paints a solid
 * background behind them. layoutChildren sets the shared bounds left, top, totalWidth and
 * totalHeight. layoutViews, drawChildren and getChildIndexAt all read those bounds, so
 * layoutChildren must run before the others.
 */
package com.veltetor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.browsermini.R;

@Deprecated
public class PieListView extends PieLayoutBase {

    private Paint backgroundPaint = new Paint();

    public PieListView(Context context) {
        super();
        int bgColor = context.getResources().getColor(R.color.qcMenuBackground);
        backgroundPaint.setColor(bgColor);
    }

    @Override
    public void layoutChildren(int center_x, int center_y, boolean mirror, float angle, int width) {
        super.layoutChildren(center_x, center_y, mirror, angle, width);
        measureChildren();

        totalWidth = itemWidth;
        totalHeight = itemHeight * adapter.getCount();
        // With mirror set the column starts at center_x; otherwise it ends there.
        left = (mirror ? 0 : -itemWidth) + center_x;
        final int top_default = center_y - totalHeight / 2;
        final int top_limit = 0;
        // The column is centred on center_y, but it is pushed down so that it never starts above
        // 0. With itemHeight 50 and 4 items, totalHeight is 200, and a center_y of 80 gives top
        // -20, which is raised to 0.
        top = Math.max(top_default, top_limit);

        final int bottom_default = top + totalHeight;
        final int bottom_limit = width;
        // If the column would pass the width argument, it is moved up to end there. With width 150
        // and totalHeight 200, top becomes -50.
        if (bottom_default > bottom_limit) {
            top = bottom_limit - totalHeight;
        }

        if (children != null) {
            layoutViews();
        }
    }

    protected void layoutViews() {
        int childTop = top;
        final int childLeft = left;
        final int childCount = children.size();
        for (View child : children) {
            int childBottom = childTop + itemHeight;
            int childRight = childLeft + itemWidth;
            child.layout(childLeft, childTop, childRight, childBottom);
            childTop = childBottom;
        }
    }

    @Override
    public void drawChildren(Canvas canvas) {
        // Draw background
        canvas.drawRect(left, top, left + totalWidth, top + totalHeight, backgroundPaint);

        if (children != null) {
            for (View view : children) {
                drawChild(view, canvas);
            }
        }
    }

    @Override
    protected int getChildIndexAt(int touchY) {
        // Maps a vertical offset to a row by proportion. With top 100, totalHeight 200 and 4
        // children, touchY 160 gives 60 * 4 / 200 = 1.
        return (touchY - top) * children.size() / totalHeight;
    }

}
