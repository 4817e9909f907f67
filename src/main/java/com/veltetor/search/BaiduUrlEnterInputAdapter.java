/*
 * Binds search suggestion rows from a cursor whose columns are read by position (0 row id, 1
 * title, 2 url, 4 type) and caps the list at 30 rows. Rows of type "0" show a search icon and only
 * the title; other rows show a globe icon and the url. Each row's keyword icon copies the title or
 * url into the input through the host activity's onCopySuggestion.
 */
package com.veltetor.search;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.veltetor.shortCuts.BaiduActivity;
import com.browsermini.R;

public final class BaiduUrlEnterInputAdapter extends AbsUrlEnterAdapter {
	
	 public BaiduUrlEnterInputAdapter(Context context, int layout, Cursor c, boolean autoRequery, boolean nightMode) {
	        // The autoRequery argument is ignored and true is passed instead; the context must be
	        // an Activity because it is cast here.
	        super(context, layout, c, true,nightMode);
	        activity = (Activity)context;
	    }


	    @Override
	    public int getCount() {
	        int count = super.getCount();
	        
	        // Example: a cursor with 45 rows reports 30, so only its first 30 rows are shown.
	        return count <= 30 ? count : 30;
	    }
	    
		@Override
		protected void bindItem(Cursor cursor, com.veltetor.search.AbsUrlEnterAdapter.ItemTag tag) {
		tag.linkLayout.setVisibility(View.VISIBLE);
		tag.title = cursor.getString(1);
		tag.url = cursor.getString(2);
		tag.type = cursor.getString(4);
		tag.titleView.setText(tag.title);
	    tag.linkView.setText(tag.url);
	    tag.rowId = cursor.getString(0);
	    
	    if("0".equals(tag.type)){
	    	tag.iconView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.list_search_ico));
		    tag.linkView.setVisibility(View.GONE);
            // Listeners are replaced on every bind, so the copied value follows whichever item the
            // recycled row now shows.
            tag.keywordIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!"".equals(tag.title)) {
                        if (activity != null) {
                            ((BaiduActivity) activity).onCopySuggestion(tag.title);
                        }
                    }
                }
            });

	    }else{
	    	tag.iconView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.addressbar_globe_ico));
		    tag.linkView.setVisibility(View.VISIBLE);
            tag.keywordIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(tag.url)) {
                        if (activity != null) {
                            ((BaiduActivity) activity).onCopySuggestion(tag.url);
                        }
                    }
                }
            });
	    }
	    tag.keywordIcon.setVisibility(View.VISIBLE);
		
	    // nightMode is fixed when the adapter is built, so all rows share one color scheme; in day
	    // mode the layout's own colors stay.
	    if (nightMode) {
	        tag.linkLayout.setBackgroundResource(R.drawable.urlenter_listitem_night_color);
	        tag.titleView.setTextColor(activity.getResources().getColor(R.color.urlenter_item_text_normal_n));
	        tag.linkView.setTextColor(activity.getResources().getColor(R.color.urlenter_item_text_sub_n));
	    }
}
}
