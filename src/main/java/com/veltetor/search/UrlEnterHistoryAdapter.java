/*
 * Binds browsing history cursor rows as links showing title, URL and favicon, and caps the list at
 * 50 rows. Night mode only adds dark backgrounds and text colours on top of the base
 * AbsUrlEnterAdapter layout.
 */
package com.veltetor.search;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.browsermini.R;

public final class UrlEnterHistoryAdapter extends AbsUrlEnterAdapter {

    public UrlEnterHistoryAdapter(Context context, int layout, Cursor cursor, boolean cleanable, boolean nightMode) {
        // The cleanable flag is ignored, and the context must be an Activity or the cast throws.
        super(context, layout, cursor, true, nightMode);//构造函数  
        activity = (Activity) context;
    }

    @Override
    public int getCount() {
        // The cursor may hold more rows; getCount caps what the list asks for, so a 120-row cursor
        // shows 50 rows and a 30-row cursor shows all 30.
        int count = super.getCount();
        if (count <= 50) {
            return count;
        } else {
            return 50;
        }
    }

    @Override
    protected void bindItem(Cursor cursor, AbsUrlEnterAdapter.ItemTag tag) {
        // Column 2 is the title, 3 the URL, 4 the favicon and 0 the row id, which differs from the
        // bookmark layout.
        tag.linkLayout.setVisibility(View.VISIBLE);
        tag.title = cursor.getString(2);
        tag.url = cursor.getString(3);
        tag.titleView.setText(tag.title);
        tag.linkView.setText(tag.url);
        tag.rowId = cursor.getString(0);

        byte[] blob = cursor.getBlob(4);
        // A null favicon blob shows the default globe icon instead of a decoded bitmap.
        if (blob != null) {
            Bitmap bm = BitmapFactory.decodeByteArray(blob, 0, blob.length);
            tag.iconView.setImageBitmap(bm);
        } else {
            tag.iconView.setImageResource(R.drawable.addressbar_globe_ico);
        }
        if (nightMode) {
            tag.linkLayout.setBackgroundResource(R.drawable.urlenter_listitem_night_color);
            tag.titleView.setTextColor(activity.getResources().getColor(R.color.urlenter_item_text_normal_n));
            tag.linkView.setTextColor(activity.getResources().getColor(R.color.urlenter_item_text_sub_n));
        }
    }
}
