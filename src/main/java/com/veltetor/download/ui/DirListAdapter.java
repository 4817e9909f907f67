/*
 * Feeds a list of DirItem entries to a ListView, showing each entry's file name and its stored
 * count as "共N项". getView reuses recycled rows through a tagged ViewHolder, so each row inflates
 * its layout and looks up its two text views only once.
 */
package com.veltetor.download.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.browsermini.R;

import java.util.List;

public class DirListAdapter extends BaseAdapter
{

	private LayoutInflater inflater; 
	private List<DirItem> dirs;

	
	public DirListAdapter(Context context, List<DirItem> dirsvalue)
	{
		inflater = LayoutInflater.from(context);
		// The caller's list is kept as the same object, so changes to it show up after
		// notifyDataSetChanged.
		dirs = dirsvalue;
	}
	
	@Override
	public int getCount()
	{
		return dirs.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dirs.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are plain positions, so they do not follow an entry when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2)
	{
		ViewHolder holder = null;
		if(contentView==null)
		{
			contentView = inflater.inflate(R.layout.item_downloaddirchose, null);
			holder=new ViewHolder();
			holder.nameView=(TextView) contentView.findViewById(R.id.item_downloadchoosedir_tvname);
			holder.countView=(TextView) contentView.findViewById(R.id.item_downloadchoosedir_tvcount);
			contentView.setTag(holder);
		}
		else
			holder=(ViewHolder) contentView.getTag();
		
		DirItem item=dirs.get(position);
		// A null item or a null file leaves a recycled row's old text in place.
		if(item!=null)
		{
			if(item.getFile()!=null)
				holder.nameView.setText(item.getFile().getName());
			
			holder.countView.setText("共"+item.getCount()+"项");
		}
		
		return contentView;
	}

	private class ViewHolder
	{
		TextView nameView;
		TextView countView;
	}
	
}
