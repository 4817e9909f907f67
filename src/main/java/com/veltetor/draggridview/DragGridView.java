package com.veltetor.draggridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.veltetor.BrowserController;

/**
 * The quick links grid below Android 3.0, which has no drag and drop: the cells in a plain grid.
 */
public class DragGridView extends GridView {

    private BrowserController phoneUi;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPhoneUi(BrowserController phoneUi) {
        this.phoneUi = phoneUi;
    }
}
