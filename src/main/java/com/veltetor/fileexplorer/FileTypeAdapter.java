package com.veltetor.fileexplorer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.browsermini.R;

import java.util.List;

/**
 * The category grid of the files tab: each SearchGroup's icon, name and "共 N 个" line.
 */
public class FileTypeAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<SearchGroup> groups;
	private final boolean nightMode;

	public FileTypeAdapter(Context context, List<SearchGroup> groups, boolean nightMode) {
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
		this.nightMode = nightMode;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return groups.get(position).getPosition();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.file_type_item, parent, false);
		}
		SearchGroup group = groups.get(position);
		((ImageView) convertView.findViewById(R.id.file_type_icon)).setImageResource(group.ResId);
		TextView name = (TextView) convertView.findViewById(R.id.file_type_name);
		name.setText(group.label);
		if (nightMode) {
			name.setTextColor(Color.parseColor("#9fabd6"));
		}
		((TextView) convertView.findViewById(R.id.file_type_sum)).setText(group.summary);
		return convertView;
	}
}
