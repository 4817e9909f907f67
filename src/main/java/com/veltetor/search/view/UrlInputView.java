package com.veltetor.search.view;

import android.content.Context;
import android.database.MatrixCursor;
import android.util.AttributeSet;

import com.browsermini.R;
import com.veltetor.UrlHelper;

/**
 * The address field: its suggestions start with a search for the typed text when that is no URL
 * (the row that AbsBrowserSearchActivity.onAction turns into the engine's search URL).
 */
public class UrlInputView extends AbsUrlInputView {

    public UrlInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addSearchRow(MatrixCursor rows, String text) {
        if (UrlHelper.isSearchKeyword(text)) {
            String row = getContext().getString(R.string.suggest_search_pre) + text
                    + getContext().getString(R.string.suggest_search_postfix);
            rows.addRow(new Object[]{-1, row, row, null, "0"});
        }
    }
}
