package com.veltetor.fileexplorer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The file manager's pager. Its page follows the category chosen (setCurrentItem), so a swipe
 * does not change it.
 */
public class FileSearchViewPager extends ViewPager {

	public FileSearchViewPager(Context context) {
		super(context);
	}

	public FileSearchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}
}
