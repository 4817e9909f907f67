/*
 * Builds a full-width bar at the title-bar height, with a solid blue background and one centered
 * line of white instruction text. The text size comes from a dimension resource and the label is
 * set directly in code. After construction the view holds no state beyond its text view.
 */
package com.veltetor.dragdropgrid;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.browsermini.R;

public class DragHeaderView extends FrameLayout{

	private TextView titleView;
	private Context context;

	public DragHeaderView(Context context) {
		super(context);
		this.context = context;
		
		// getDimension returns pixels already scaled for the screen density, so the value is
		// truncated to whole pixels.
		int titleHeight = (int)context.getResources().getDimension(R.dimen.top_title_bar_hight);
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, titleHeight);
		this.setLayoutParams(frameParams);
		setAlpha(200f);
		setBackgroundColor(Color.parseColor("#00a0e9"));
		
		LinearLayout container = new LinearLayout(context);
		container.setGravity(Gravity.CENTER);
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setSingleLine(true);
		titleView.setText("拖至此处，发送至手机桌面");
		// getDimension returns pixels, so the size is passed to setTextSize in pixel units.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.drag_drop_grid_view_title_size));
		titleView.setTextColor(Color.WHITE);
		container.addView(titleView);
		addView(container);
	}
}
