/*
 * Draws a circular progress indicator: a filled background disc, a ring in the second color, and
 * an arc in the first color swept clockwise from the top. The three colors are held as resource
 * IDs and resolved through getResources on every draw. Only setPercent triggers a redraw.
 */
package com.norrario.player.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norrario.player.PlayerResourceIds;

/**
 * @Class name : CircleView
 * @Description : a circle progress bar
 *
 */
public class CircleView extends View {
    private Paint paint = new Paint();
    private int radius, innerRadius;
    /**
     * These color fields hold color resource IDs, not ARGB values, because onDraw passes them to
     * getColor; the setters must be given resource IDs too.
     */
    private int backgroundColor = PlayerResourceIds.ColorRes.circle_background;
    private int secondColor = PlayerResourceIds.ColorRes.circle_second_color;
    private int firstColor = PlayerResourceIds.ColorRes.circle_first_color;
    private int percent = 0;
    public CircleView(Context context) {
        super(context);
        initPaint();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is taken from the width on the first draw only, so later size changes keep
        // the old radius. Example: a width of 100 gives a radius of 50 and an inner radius of 40.
        if (radius == 0) {
            radius = getWidth() / 2;
            innerRadius = radius - 10;
        }
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // background
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(backgroundColor));
        canvas.drawCircle(radius, radius, radius, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(getResources().getColor(secondColor));
        canvas.drawCircle(radius, radius, innerRadius, paint);

        // progress arc in the first color
        paint.setColor(getResources().getColor(firstColor));
        RectF rf = new RectF();
        // The arc bounds span from radius − innerRadius to radius + innerRadius, so the arc lies
        // on the inner ring; with radius 50, that is 10 to 90.
        rf.left = radius - innerRadius;
        rf.top = rf.left;
        rf.right = radius * 2 + innerRadius - radius;
        rf.bottom = rf.right;
        // The start angle −90 is the top of the circle, and percent is used directly as the sweep
        // in degrees, so a value of 100 draws a 100-degree arc.
        canvas.drawArc(rf, -90, percent, false, paint);
    }
    
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
    
    public void setSecondColor(int secondColor) {
        this.secondColor = secondColor;
    }

    public void setFirstColor(int firstColor) {
        this.firstColor = firstColor;
    }

    public void setPercent(int percent) {
        this.percent = percent;
        invalidate();
    }

    public void initPaint() {
        paint.setAntiAlias(true);

    }
}
