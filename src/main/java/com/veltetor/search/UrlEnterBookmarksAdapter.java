/*
 * Binds bookmark cursor rows to a reused item view, showing either a folder name or a link with
 * its title, URL and icon. The string in column 6 picks the layout: "1" shows the folder block,
 * "0" the link block, each with its own night colours. The base AbsUrlEnterAdapter supplies the
 * ItemTag holders and the nightMode and activity fields used here.
 */
package com.veltetor.search;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.browsermini.R;

public final class UrlEnterBookmarksAdapter extends AbsUrlEnterAdapter {  
    public UrlEnterBookmarksAdapter(Context context, int layout, Cursor c, boolean cleanable, boolean nightMode) {
        // The cleanable argument is ignored and true is always passed; the context must be an
        // Activity or the following cast throws.
        super(context, layout, c, true, nightMode);//构造函数  
        activity = (Activity) context;
    }

    @Override
    protected void bindItem(Cursor cursor, AbsUrlEnterAdapter.ItemTag tag) {
        String isFolder = cursor.getString(6);

        // Only one of the two blocks is visible per row; a flag other than "1" or "0" leaves the
        // row's views as they were.
        if (isFolder.equals("1")) {
            tag.linkLayout.setVisibility(View.GONE);
            tag.folderLayout.setVisibility(View.VISIBLE);
            tag.folderNameView.setText(cursor.getString(2));
            // Column 0 is the row id stored on the tag for later actions.
            tag.rowId = cursor.getString(0);
            if (nightMode) {
                tag.folderLayout.setBackgroundResource(R.drawable.urlenter_listitem_night_color);
                tag.folderNameView.setTextColor(activity.getResources().getColor(R.color.urlenter_item_text_normal_n));
            }
        } else if (isFolder.equals("0")) {
            tag.linkLayout.setVisibility(View.VISIBLE);
            tag.folderLayout.setVisibility(View.GONE);
            tag.title = cursor.getString(2);//数据库index1是url，index2是title  
            tag.url = cursor.getString(1);
            tag.titleView.setText(tag.title);
            tag.linkView.setText(tag.url);
            tag.rowId = cursor.getString(0);
            // Column 3 holds the favicon bytes; a null blob falls back to the globe icon.
            byte[] blob = cursor.getBlob(3);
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
}
