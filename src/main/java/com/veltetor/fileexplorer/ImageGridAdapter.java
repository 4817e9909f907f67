/*
 * Supplies grid cells for images in two modes, chosen by folderMode. Folder mode, the default,
 * shows each bucket's cover picture, name and number, decoding the cover at once on the calling
 * thread. File mode shows each file's name and decodes its thumbnail on a thread pool. The result
 * is posted back through handler, and a token check drops bitmaps meant for a cell that has since
 * been reused. fileItems is shared by getView, the pool jobs and deleteSelected, which removes
 * selected items from disk and from the list.
 */
package com.veltetor.fileexplorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.browsermini.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

// 图片适配器
public class ImageGridAdapter extends BaseFileAdapter {

	/**
	 * Work queue of the pool below; thumbnail jobs from getView are put here and run by the pool's
	 * worker threads.
	 */
	final TaskQueue<Runnable> taskQueue = new TaskQueue<Runnable>();

	public final ExecutorService executor = new ThreadPoolExecutor(
			NUM_THREADS, NUM_THREADS, 0l, TimeUnit.MILLISECONDS,
			taskQueue);

	int category;
	int itemWidth;
	/**
	 * Built with no Looper argument, so posted Runnables run on the thread that constructs the
	 * adapter.
	 */
	private final Handler handler = new UiHandler();
	private Context context;
	private LayoutInflater inflater = null;
	public boolean folderMode;
	/**
	 * Bumped each time a recycled cell is rebound; the value stamps both the holder's token and a
	 * pending load's requestId.
	 */
	private AtomicInteger requestCounter = new AtomicInteger(0);

	/**
	 * Set once the pool has been handed its first task.
	 */
	private boolean loadStarted = false;

	private static final int NUM_THREADS = 2;

	class ImageViewHolder {
		ImageView thumbnail;
		ViewSwitcher switcher;
		TextView folderDesc;
		TextView itemCount;
		TextView fileDesc;

		/**
		 * Counter value given to this cell when it was last rebound; stays 0 for a freshly
		 * inflated cell.
		 */
		public int token;
	}

	public ImageGridAdapter(Bundle savedInstanceState, Context context,
			List<FileItem> list, int category, boolean nightMode) {
		super(nightMode);
		if (context != null) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.fileItems = list;
			this.category = category;
			folderMode = true;

			new DisplayMetrics();
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int gridGap = ThumbnailCache.dpToPx(context, 3);
			int colCount = 3;
			int paddingToSide = ThumbnailCache.dpToPx(context, 20);
			int totalWidth = dm.widthPixels;
			// Example: 1080 px wide at density 3 gives gap 9 and padding 60, so (1080 - 18 - 120)
			// / 3 = 314 px.
			itemWidth = (totalWidth - gridGap * (colCount - 1) - paddingToSide
					* (colCount - 1))
					/ colCount;
		}
	}

	/**
	 * Adds nothing to Handler; it only serves as the target for posted Runnables.
	 */
	private static class UiHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	@Override
	public int getCount() {
		return fileItems != null ? fileItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return fileItems != null ? fileItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 when the list is null or position lies past its end.
		return fileItems != null && fileItems.size() > position ? fileItems.get(position).getId() : 0l;
	}

	// 删除数据中被选中的图片
	public void deleteSelected() {
		// Selected items are gathered first and removed after the loop, since removing inside the
		// for-each would throw ConcurrentModificationException.
		List<FileItem> deleted = new ArrayList<FileItem>();
		for (FileItem item : fileItems) {
			if (item.selected) {
				deleted.add(item);
				// Folder mode deletes the whole bucket through FileScanner; file mode deletes only
				// a regular file and leaves directories and missing paths alone.
				if (folderMode) {
					FileScanner scanner = new FileScanner();
					scanner.deleteBucketImages(item, context);
				} else {
					// 文件方式
					File f = new File(item.path);
					if (f.exists()) {
						if (f.isFile()) {
							f.delete();
						}
					}
				}
			}
		}
		// Items leave the list whether or not the delete call succeeded.
		fileItems.removeAll(deleted);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageViewHolder holder = null;
		View view = null;
		Bitmap bm = null;
		if (convertView == null) {
			holder = new ImageViewHolder();
			view = inflater.inflate(R.layout.file_search_imageview_item, null);
			holder.thumbnail = (ImageView) view.findViewById(R.id.itemImage);
			holder.switcher = (ViewSwitcher) view
					.findViewById(R.id.viewSwitcher);
			holder.folderDesc = (TextView) view.findViewById(R.id.folderDesc);
			holder.itemCount = (TextView) view.findViewById(R.id.itemNumber);
			holder.fileDesc = (TextView) view.findViewById(R.id.fileDesc);
			view.setTag(holder);
		} else {
			holder = (ImageViewHolder) convertView.getTag();
			// Rebinding bumps the counter, so a load still pending for this cell's previous
			// position sees a newer token and is dropped.
			holder.token = this.requestCounter.incrementAndGet();
			view = convertView;
		}
		// Read after the increment, so for a rebound cell requestId equals its new token; for a
		// new cell it is the current counter, while its token stays 0.
		final int requestId = requestCounter.get();

		if (folderMode) {
			holder.switcher.setDisplayedChild(0);
			if (fileItems != null && fileItems.size() > position) {
				if (fileItems.get(position).path != null) {
					// Folder covers are decoded synchronously on this thread through the shared
					// cache.
					bm = ThumbnailCache.loadBitmap(context,
							fileItems.get(position).path);
				}
				// The item's id is shown as its count.
				holder.itemCount.setText(Integer.toString(fileItems
						.get(position).getId()));
				// Two specific bucket names get fixed display labels instead of their raw names.
				if (fileItems.get(position).name.equals("2345Pictures")) {
					holder.folderDesc.setText("示例应用");
				} else if (fileItems.get(position).name.equals("2345Screenshot")) {
					holder.folderDesc.setText("涂鸦截图");
				} else {
					holder.folderDesc.setText(fileItems.get(position).name);
				}
			}
		} else {
			// 浏览某个文件夹，展示缩略图
			holder.switcher.setDisplayedChild(1);
			holder.fileDesc.setText(fileItems.get(position).name);
			try {
				final ImageViewHolder viewHolder = holder;
				// The job reads fileItems again when it runs, so position is checked against the
				// list's size at that moment.
				taskQueue.enqueue(new Runnable() {
					@Override
					public void run() {
						Bitmap bm = null;
						if (position < fileItems.size()
								&& fileItems.get(position).thumbnailPath != null) {
							bm = ThumbnailCache.loadBitmap(context,
									fileItems.get(position).thumbnailPath);
						}
						if (bm != null) {
							final Bitmap finalBitmap = bm;
							// The view is updated through handler rather than from the pool
							// thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (finalBitmap != null
											&& !finalBitmap.isRecycled()) {
										if (viewHolder != null
												&& viewHolder.thumbnail != null) {
											// make sure we aren't
											// re-displaying an old cell that
											// has already been moved or
											// reused.
											if (viewHolder.token <= requestId) {
												viewHolder.thumbnail
														.setImageBitmap(finalBitmap);
											}
										}
									}
								}
							});
						}
					}
				});
				// Submitting an empty task makes the pool start a worker; after finishing it, that
				// worker keeps taking jobs from taskQueue, so later jobs need no submit.
				if (!loadStarted) {
					loadStarted = true;
					executor.submit(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// In file mode bm is still null here, so the placeholder colour shows until the posted
		// load replaces it; this also clears a bitmap left from the cell's earlier use.
		if (bm != null) {
			holder.thumbnail.setImageBitmap(bm);
		} else {
			holder.thumbnail.setImageDrawable(context.getResources()
					.getDrawable(R.color.download_pic_item_bg_color));
		}
		// 选择框
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.download_cb);
		if (inEditMode) {
			checkbox.setVisibility(View.VISIBLE);
		} else {
			checkbox.setVisibility(View.GONE);
		}
		// Checkbox state is set on every bind because a recycled view keeps the previous item's
		// check.
		if (fileItems.get(position).selected) {
			checkbox.setChecked(true);
		} else {
			checkbox.setChecked(false);
		}
		// The item's id becomes the view id.
		view.setId(fileItems.get(position).getId());
		return view;
	}
}
