package com.veltetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The edit field of the app's dialogs; setDis sets the gap (in dp) between its text and its icons.
 */
public class MyEditText extends EditText {

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDis(float dis) {
        setCompoundDrawablePadding((int) (dis * getResources().getDisplayMetrics().density + 0.5f));
    }
}
