package com.veltetor.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The address screen's root layout. */
public class UrlEnterRelativeLayout extends RelativeLayout {

    public UrlEnterRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
