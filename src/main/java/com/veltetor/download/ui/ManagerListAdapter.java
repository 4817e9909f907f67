/*
 * Lists DirItem entries, drawing folders with a folder icon and a live child count, and files with
 * a type icon and their size. getView reuses rows through a tagged ViewHolder and picks the day or
 * night layout only when inflating. getFileType sorts plain files by lowercase name suffix into
 * codes 1 to 6, which getView maps to drawables.
 */
package com.veltetor.download.ui;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.browsermini.R;

import java.io.File;
import java.util.List;

public class ManagerListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<DirItem> items;
	private Context context;
	private boolean nightMode;

	public ManagerListAdapter(Context context, List<DirItem> dirsvalue, boolean nightMode) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		// The caller's list is kept as the same object, so changes to it show up after
		// notifyDataSetChanged.
		items = dirsvalue;
		this.nightMode = nightMode;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (contentView == null) {
			// Night mode is fixed at construction; recycled views keep the layout they were first
			// inflated with.
			if (nightMode) {
				contentView = inflater.inflate(R.layout.item_downloaddirmanager_n, null);
			} else {
				contentView = inflater.inflate(R.layout.item_downloaddirmanager, null);
			}
			holder = new ViewHolder();
			holder.iconView = (ImageView) contentView.findViewById(R.id.imageview_dirmanager);
			holder.nameView = (TextView) contentView.findViewById(R.id.item_downloadchoosedir_tvname);
			holder.countView = (TextView) contentView.findViewById(R.id.item_downloadchoosedir_tvcount);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		DirItem item = items.get(position);
		if (item != null) {
			if (item.getFile() != null) {
				File file = item.getFile();
				holder.nameView.setText(file.getName());
				// The count comes from listFiles at bind time, not from DirItem's stored count;
				// when listFiles returns null, the icon and count text are left as they were.
				if (file.isDirectory()) {
					File[] items = file.listFiles();
					if (items != null) {
						holder.iconView.setBackgroundResource(R.drawable.download_file_ico);
						holder.countView.setText("共" + items.length + "项");
					}
				} else {

					// Each comparison calls getFileType again; codes 1 to 5 pick apk_icon_01 to
					// apk_icon_05 and anything else apk_icon_06.
					if (getFileType(file) == 1) {
						holder.iconView.setBackgroundResource(R.drawable.apk_icon_01);
					} else if (getFileType(file) == 2) {
						holder.iconView.setBackgroundResource(R.drawable.apk_icon_02);
					} else if (getFileType(file) == 3) {
						holder.iconView.setBackgroundResource(R.drawable.apk_icon_03);
					} else if (getFileType(file) == 4) {
						holder.iconView.setBackgroundResource(R.drawable.apk_icon_04);
					} else if (getFileType(file) == 5) {
						holder.iconView.setBackgroundResource(R.drawable.apk_icon_05);
					} else {
						holder.iconView.setBackgroundResource(R.drawable.apk_icon_06);
					}
					// Plain files show their length through Formatter in place of an item count.
					holder.countView.setText(Formatter.formatFileSize(context, file.length()));
				}
			}

		}

		return contentView;
	}

	private class ViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView countView;
	}

	/**
	 * Checks suffixes in a fixed order and returns the first match: 1 apk, 2 image, 3 video, 4
	 * audio, 5 document, 6 otherwise. "Song.MP3" lowercases to "song.mp3", misses the apk, image
	 * and video lists, and returns 4. Lowercasing uses the default locale.
	 */
	private int getFileType(File file) {
		String[] TYPE_IMAGE = ".bmp/.jpg/.jpeg/.png/.gif/.tif/.tiff/.psd".split("/");
		String[] TYPE_VIDEOS = ".avi/.rmvb/.rm/.asf/.divx/.mpg/.mpeg/.mpe/.wmv/.mp4/.mkv/.vob/.mov".split("/");
		String[] TYPE_AUDIOS = ".mp3/.wma/.aac/.ac3/.ogg/.flac/.ape/.m4a/.amr/.wav/.pcm/.midi/.mid/.mka/.mpc/.cda/.voc/.aif/.svx/.snd/.vqf".split("/");
		String[] TYPE_DOCUMENTS = ".txt/.doc/.docx/.ppt/.pptx/.xls/.xlsx/.csv/.pdf".split("/");

		if (file.getName().toLowerCase().endsWith(".apk")) {
			return 1;
		}
		for (String image : TYPE_IMAGE) {
			if (file.getName().toLowerCase().endsWith(image)) {
				return 2;
			}
		}

		for (String image : TYPE_VIDEOS) {
			if (file.getName().toLowerCase().endsWith(image)) {
				return 3;
			}
		}

		for (String image : TYPE_AUDIOS) {
			if (file.getName().toLowerCase().endsWith(image)) {
				return 4;
			}
		}

		for (String image : TYPE_DOCUMENTS) {
			if (file.getName().toLowerCase().endsWith(image)) {
				return 5;
			}
		}
		return 6;
	}

}
