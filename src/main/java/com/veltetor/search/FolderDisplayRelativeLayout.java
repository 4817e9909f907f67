package com.veltetor.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A layout of the address screen's bookmark folder header. */
public class FolderDisplayRelativeLayout extends RelativeLayout {

    public FolderDisplayRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
