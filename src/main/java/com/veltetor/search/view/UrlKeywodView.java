package com.veltetor.search.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The keyword field (keyword search and the desktop search shortcut): suggestions are the
 * matching records, bookmarks and history.
 */
public class UrlKeywodView extends AbsUrlInputView {

    public UrlKeywodView(Context context) {
        super(context);
    }

    public UrlKeywodView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UrlKeywodView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
