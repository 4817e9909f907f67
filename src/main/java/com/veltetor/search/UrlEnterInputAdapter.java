package com.veltetor.search;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.veltetor.search.view.AbsUrlInputView;
import com.browsermini.R;

/**
 * Input records (and suggestions, which have the same columns) on the search screens. The arrow
 * of a row puts its keyword or URL into the host's input field (onCopySuggestion).
 */
public final class UrlEnterInputAdapter extends AbsUrlEnterAdapter {

    public UrlEnterInputAdapter(Context context, int layout, Cursor c, boolean autoRequery, boolean nightMode) {
        super(context, layout, c, true, nightMode);
        activity = (Activity) context;
    }

    @Override
    protected void bindItem(Cursor cursor, final ItemTag tag) {
        tag.linkLayout.setVisibility(View.VISIBLE);
        // Columns of UrlEnter_InputRecord: 0 row id, 1 title, 2 url, 4 type ("0" a keyword).
        tag.rowId = cursor.getString(0);
        tag.title = cursor.getString(1);
        tag.url = cursor.getString(2);
        tag.type = cursor.getString(4);
        tag.titleView.setText(tag.title);
        tag.linkView.setText(tag.url);
        boolean keyword = "0".equals(tag.type);
        tag.iconView.setImageResource(keyword ? R.drawable.list_search_ico : R.drawable.addressbar_globe_ico);
        tag.linkView.setVisibility(keyword ? View.GONE : View.VISIBLE);
        final String copy = keyword ? tag.title : tag.url;
        tag.keywordIcon.setVisibility(View.VISIBLE);
        tag.keywordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(copy)) {
                    ((AbsUrlInputView.UrlInputListener) activity).onCopySuggestion(copy);
                }
            }
        });
        if (nightMode) {
            tag.linkLayout.setBackgroundResource(R.drawable.urlenter_listitem_night_color);
            tag.titleView.setTextColor(activity.getResources().getColor(R.color.urlenter_item_text_normal_n));
            tag.linkView.setTextColor(activity.getResources().getColor(R.color.urlenter_item_text_sub_n));
        }
    }
}
