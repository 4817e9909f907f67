/*
 * Provides the cursor adapter base for address bar suggestion lists. newView inflates the row and
 * attaches an ItemTag that holds the row's child views, and bindView passes each row's tag and the
 * cursor to the subclass's bindItem. The tag also keeps the bound item's title, url, type and row
 * id, so click handlers can read them later.
 */
package com.veltetor.search;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.browsermini.R;

public abstract class AbsUrlEnterAdapter extends ResourceCursorAdapter {
    String logTag = "AbsUrlEnterAdapter";
    Activity activity;
    boolean nightMode;
    /**
     * activity is not set here; subclasses assign it.
     */
    public AbsUrlEnterAdapter(Context context, int layout, Cursor c, boolean autoRequery,boolean nightMode) {
        // nightMode is kept for subclasses to style rows, and activity is left for subclasses to
        // set.
        super(context, layout, c, autoRequery);
        this.nightMode = nightMode;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        view.setTag(new ItemTag(view));
        return view;
    }

    protected abstract void bindItem(Cursor cursor, ItemTag tag);

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ItemTag tag = (ItemTag) view.getTag();
        bindItem(cursor, tag);
    }

    static public class ItemTag {
        public View linkLayout;
        public View folderLayout;
        public TextView titleView;
        public TextView linkView;
        public TextView folderNameView;
        public ImageView iconView;
        public ImageView keywordIcon;
        public String title;
        public String url;
        public String type;
        public String rowId;

        /**
         * Looks up the child views once for each inflated row; any id missing from the layout
         * leaves its field null.
         */
        public ItemTag(View view) {
            linkLayout = view.findViewById(R.id.urlenter_item_link_layout);
            folderLayout = view.findViewById(R.id.urlenter_item_folder_layout);
            titleView = (TextView) view.findViewById(R.id.urlname);
            linkView = (TextView) view.findViewById(R.id.urllink);
            folderNameView = (TextView) view.findViewById(R.id.foldername);
            iconView = (ImageView) view.findViewById(R.id.urlenter_icon);
            keywordIcon = (ImageView) view.findViewById(R.id.iv_keyword_item);
        }
    }

}
