/*
 * Divider View that spans its parent's width with height dimen_line and equal side margins,
 * colored for day or night by setNightMode.
 */
package com.veltetor.homepages.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.browsermini.R;

/**
 * 自绘横线
 */
public class NavHorizontaLine extends View{

	/**
	 * Zero means not yet chosen; setNightMode fills in the default color resource ids on its first
	 * call.
	 */
	private int lineColorNight = 0;
	private int lineColor = 0;
	private LinearLayout.LayoutParams layoutParams;
	
	public NavHorizontaLine(Context context,int leftMargin) {
		super(context);
		int dimension = getResources().getDimensionPixelSize(R.dimen.dimen_line);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, dimension);
		// The same inset is applied on both sides.
		layoutParams.leftMargin = leftMargin;
		layoutParams.rightMargin = leftMargin;
		setLayoutParams(layoutParams);
	}

	public NavHorizontaLine(Context context) {
		this(context, 0);
	}

	public void setNightMode(Boolean isNightMode) {
		if (lineColor == 0) {
			lineColor = R.color.color_e3e3e3;
		}
		if (lineColorNight == 0) {
			lineColorNight = R.color.wbs_nav_line_color_night;
		}
		int color = getResources().getColor(isNightMode ? lineColorNight : lineColor);
		setBackgroundColor(color);
	}
}
