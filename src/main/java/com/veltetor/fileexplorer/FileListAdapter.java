/*
 * Binds a list of FileItem rows for one category to a ListView. Each row shows name, date and
 * size, a per-category icon and a checkbox, and edit mode slides the row content sideways.
 * Selection lives in each item's selected flag; selectAll, deselectAll and deleteSelectedFiles
 * change it and call notifyDataSetChanged so getView rebinds. toggleEditMode moves the visible
 * rows and sets animating. While that flag is set, rebound rows go through animateLayout, and the
 * first animation end clears it so getView goes back to snapping rows to their resting offset.
 */
package com.veltetor.fileexplorer;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetor.util.DisplayUtils;
import com.browsermini.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseFileAdapter {

	/**
	 * Read by getView to choose each row's offset; setEditMode stores it at once, toggleEditMode
	 * only after moving the visible rows.
	 */
	private boolean editMode = false;
	/**
	 * The caller's list, held by reference, so deleteSelectedFiles removes entries from it too.
	 * The selection methods iterate it directly and need it non-null.
	 */
	private List<FileItem> items;
	private LayoutInflater inflater = null;
	private Context context;
	/**
	 * Chooses the row icon in getView and is the message code sent to the explorer handler after a
	 * deletion.
	 */
	int category;
	/**
	 * Used only by toggleEditMode to reach the rows on screen; may be null.
	 */
	private final ListView listView;
	/**
	 * Horizontal shift of a row's content while the checkboxes are shown; 0 when no context was
	 * given.
	 */
	private final int contentOffset;
	/**
	 * Fixed at construction. When false, rows jump between offsets instead of sliding.
	 */
	private boolean animateItems = DisplayUtils.isAnimationSupported();

	/**
	 * True while a toggle animation runs; getView then animates rebound rows instead of snapping
	 * them to the offset.
	 */
	private boolean animating = false;

	public FileListAdapter(Bundle savedInstanceState, Context context,
			List<FileItem> list, int category, ListView listView, boolean nightMode) {
		super(nightMode);
		// Without a context, inflater and items stay null, so only getCount, getItem and getItemId
		// work.
		if (context != null) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.items = list;
			this.category = category;
			Resources resources = context.getResources();
			// getDimension returns pixels as a float; the cast drops the fraction.
			contentOffset = (int) resources.getDimension(R.dimen.download_list_offset);
		} else {
			contentOffset = 0;
		}
		this.listView = listView;
	}

	@Override
	public boolean isEditMode() {
		return editMode;
	}

	@Override
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return items != null ? items.get(position).getId() : 0l;
	}

	@Override
	public boolean isAllSelected() {
		// An empty list counts as all selected.
		for (FileItem item : items) {
			if (!item.selected) {
				return false;
			}
		}
		return true;
	}

	// 全选
	@Override
	public void selectAll() {
		if (items.size() > 0) {
			for (FileItem item : items) {
				item.selected = true;
			}
		}
		// Rebinds the rows so each checkbox reflects the new flags.
		notifyDataSetChanged();
	}

	// 取消全选
	@Override
	public void deselectAll() {
		if (items.size() > 0) {
			for (FileItem item : items) {
				item.selected = false;
			}
		}

		notifyDataSetChanged();
	}

	// 计算当前选中数量
	@Override
	public int getSelectedCount() {
		int count = 0;
		for (FileItem item : items) {
			// Null entries are skipped and not counted.
			if (item != null && item.selected) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Caches the views found once per inflated row so a recycled row skips those lookups; the
	 * checkbox and content layout are still looked up on every bind.
	 */
	class FileViewHolder {
		ImageView icon;
		TextView fileName;
		TextView fileDesc;
	}

	/**
	 * Animates visible rows using the old editMode and only then stores the new value, so each row
	 * moves out of its current state. Nothing changes when listView is null.
	 */
	public void toggleEditMode(Context context, boolean editMode) {
		if (listView != null) {
			if (animateItems) {
				animating = true;
			}

			// Child index stands for position here, which only matches when the first visible row
			// is position 0.
			for (int index = 0; index <= listView.getLastVisiblePosition(); index += 1) {
				View view = listView.getChildAt(index);
				if (null != view) {
					final LinearLayout layout = (LinearLayout) view
							.findViewById(R.id.download_content);
					if (null != layout) {
						// this.editMode still holds the old state here. Leaving edit mode snaps to
						// -contentOffset and entering snaps to contentOffset / 2, the same resting
						// values getView uses without animation.
						if (!animateItems) {
							if (this.editMode) {
								// off offset
								ViewHelper.setTranslationX(layout, -contentOffset);
							} else {
								// on offset
								ViewHelper.setTranslationX(layout, contentOffset / 2);
							}
						} else {
							if (this.editMode) {
								// Slides the content back to 0 over 200ms when leaving edit mode;
								// the end callback clears animating.
								ViewPropertyAnimator.animate(layout).translationX(0f).setDuration(200L)
										.setListener(new Animator.AnimatorListener() {

											@Override
											public void onAnimationRepeat(Animator animator) {
											}

											@Override
											public void onAnimationEnd(Animator animator) {
												animating = false;
											}

											@Override
											public void onAnimationCancel(Animator animator) {
											}

											@Override
											public void onAnimationStart(Animator animator) {
											}
										});
							} else {
								// Slides the content right by contentOffset over 200ms when
								// entering edit mode.
								ViewPropertyAnimator.animate(layout)
										.translationX((float) contentOffset).setDuration(200L)
										.setListener(new Animator.AnimatorListener() {

											@Override
											public void onAnimationRepeat(Animator animator) {
											}

											@Override
											public void onAnimationEnd(Animator animator) {
												animating = false;
											}

											@Override
											public void onAnimationCancel(Animator animator) {
											}

											@Override
											public void onAnimationStart(Animator animator) {
											}
										});
							}
						}
					}
				}
			}
			// Stored after the loop. From now on, getView and animateLayout read the new state to
			// pick the resting offset or the slide direction.
			this.editMode = editMode;
		}
	}

	// 文件方式删除文件
	public void deleteSelectedFiles(Context context) {
		// A null context skips the whole method: nothing is deleted and nothing is refreshed.
		if (context != null) {
			List<FileItem> deleted = new ArrayList<FileItem>();
			for (FileItem item : items) {
				if (item.selected) {
					File f = new File(item.path);
					if (f.exists()) {
						// Only existing regular files are deleted; directories and missing paths
						// stay in the list, still selected. An item leaves the list whether or not
						// delete() succeeds.
						if (f.isFile()) {
							f.delete();
							deleted.add(item);
						}
					}
				}
			}
			// removeAll matches entries by equals, so it removes every entry equal to a deleted
			// item.
			items.removeAll(deleted);

			notifyDataSetChanged();
			// Tells the open explorer fragment, through its handler, to refresh this category.
			FileExplorerViewFragment explorer = ThumbnailCache.fragment;
			 if (explorer != null) {
				 explorer.handler.sendEmptyMessage(category);
			 }
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FileViewHolder holder = null;
		View view = null;
		if (convertView == null) {
			holder = new FileViewHolder();
			// Night mode, from the base class, picks the alternate row layout.
			if(nightMode){
				view = inflater.inflate(R.layout.file_search_listview_item_n, null);
			}else{
				view = inflater.inflate(R.layout.file_search_listview_item, null);
			}
			holder.icon = (ImageView) view.findViewById(R.id.btn_icon);
			holder.fileName = (TextView) view.findViewById(R.id.tv_filename);
			holder.fileDesc = (TextView) view.findViewById(R.id.tv_filedesc);
			view.setTag(holder);
		} else {
			holder = (FileViewHolder) convertView.getTag();
			view = convertView;
		}

		FileItem item = items.get(position);
		holder.fileName.setText(item.name);
		// Shows the date and the size separated by two spaces.
		holder.fileDesc.setText(item.date + "  " + item.size);
		// Categories without a case keep whatever icon the recycled view had.
		switch (category) {
		case 2:
			holder.icon.setImageResource(R.drawable.apk_icon_03);
			break;
		case 3:
			holder.icon.setImageResource(R.drawable.apk_icon_04);
			break;
		case 5:
			holder.icon.setImageResource(R.drawable.apk_icon_06);
			break;
		}

		// 选择框
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.download_cb);
		// The checkbox is set on every bind, because a recycled view still shows the previous
		// row's state.
		if (items.get(position).selected) {
			checkbox.setChecked(true);
		} else {
			checkbox.setChecked(false);
		}
		LinearLayout downloadContent = (LinearLayout) view.findViewById(R.id.download_content);
		
		// 动画
		if (!animating) {
			if (!animateItems) {
				if (editMode) {
					// on offset
					if (downloadContent != null) {
						ViewHelper.setTranslationX(downloadContent, contentOffset / 2);
					}
				} else {
					// off offset
					if (downloadContent != null) {
						ViewHelper.setTranslationX(downloadContent, -contentOffset);
					}
				}
			} else {
				if (editMode) {
					if (downloadContent != null) {
						ViewHelper.setTranslationX(downloadContent, contentOffset);
					}
				} else {
					if (downloadContent != null) {
						ViewHelper.setTranslationX(downloadContent, 0f);
					}
				}
			}
		} else {
			if (animateItems) {
				// Rows that scroll in during a toggle get their own 200ms slide, so they match the
				// rows already moving.
				animateLayout(downloadContent);
			}
		}
		// The row view takes the item's id, the same id getItemId reports.
		view.setId(item.id);
		return view;
	}

	/**
	 * Plays the toggle animation on a row bound while animating is set, starting it from the
	 * opposite end so it matches the rows already moving.
	 */
	private void animateLayout(LinearLayout layout) {
		if (layout != null) {
			if (!this.editMode) {
				// Leaving edit mode: the row starts at the full offset and slides to 0.
				ViewHelper.setTranslationX(layout, contentOffset);

				ViewPropertyAnimator.animate(layout).translationX(0f).setDuration(200L)
						.setListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationRepeat(Animator animator) {
							}

							@Override
							public void onAnimationEnd(Animator animator) {
								animating = false;
							}

							@Override
							public void onAnimationCancel(Animator animator) {
							}

							@Override
							public void onAnimationStart(Animator animator) {
							}
						});
			} else {
				// Entering edit mode: the row starts at 0 and slides out to contentOffset.
				ViewHelper.setTranslationX(layout, 0f);

				ViewPropertyAnimator.animate(layout).translationX((float) contentOffset).setDuration(200L)
						.setListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationRepeat(Animator animator) {
							}

							@Override
							public void onAnimationEnd(Animator animator) {
								animating = false;
							}

							@Override
							public void onAnimationCancel(Animator animator) {
							}

							@Override
							public void onAnimationStart(Animator animator) {
							}
						});
			}
		}
	}
}
