/*
 * Inflates the nav_life_search_item layout into this LinearLayout and exposes its image and text
 * views as the public icon and label fields, which callers fill in directly.
 */
package com.veltetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.browsermini.R;

public class CustomTextView extends LinearLayout {
    public ImageView icon;
    public TextView label;

    public CustomTextView(Context context) {
        super(context);
        initView(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private void initView(Context context) {

        // Inflating with this view as root attaches the layout's views as children, so the lookups
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.nav_life_search_item, this);
        icon = (ImageView) findViewById(R.id.imageview);
        label = (TextView) findViewById(R.id.textview);

    }
}
