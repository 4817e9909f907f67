/*
 * Binds rows of a download cursor to list items, picking one of five view types from each row's
 * status code and filling title, progress, speed, size, date, a file-type icon and a selection
 * checkbox. newView inflates by view type, and bindView fills fields through helpers that read
 * mCursor at the current row. Selection lives in a map keyed by cursor position, shared by the
 * select, count and delete methods. Manage mode shifts each row's content sideways:
 * updateManageMode moves the visible rows, while bindView and newView give later rows the same
 * offsets unless an animation is still running.
 */
package com.veltetor.download.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltetor.downloadprovider.downloads.DownloadManager;
import com.veltetor.downloadprovider.downloads.DownloadUtils;
import com.veltetor.util.DisplayUtils;
import com.browsermini.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DownloadCursorAdapter extends CursorAdapter {
	/**
	 * View type indexes returned by getItemViewType; they must stay within the 0 to 4 range that
	 * getViewTypeCount promises, so a new type needs that count raised.
	 */
	final int TYPE_FAILED = 0;
	final int TYPE_SUCCESS = 1;
	final int TYPE_PAUSED = 2;
	final int TYPE_DOWNLOADING = 3;
	final int TYPE_PENDING = 4;

	protected static final String TAG = DownloadCursorAdapter.class.getSimpleName();
	private LayoutInflater inflater; 
	/**
	 * Column indexes are resolved once in the constructor and every bind reads through them, so
	 * the cursor's column layout must stay the same for the adapter's life.
	 */
	private final int statusIndex;
	private final int titleIndex;
	private final int totalBytesIndex;
	private final int currentBytesIndex;
	private final int uriIndex;
	private final int idIndex;
	private final int lastModIndex;
	private int localUriIndex;
	private int mimeTypeIndex;

	private final int visibilityIndex;
	/**
	 * Speed samples keyed by the row's _id as an Integer; each value is a long[3] of {time in ms,
	 * bytes seen, last speed in bytes per second}, written by the downloading case of bindView.
	 * Nothing in this class removes entries.
	 */
	private final Map speedSamples = new HashMap();
	/**
	 * Checkbox state keyed by cursor position, not by download id; a missing entry counts as
	 * unchecked everywhere it is read.
	 */
	private final Map<Integer, Boolean> checkedItems = new HashMap<Integer, Boolean>();

	private Context context;
	/**
	 * Current manage mode; bindView and newView choose the content offset from it.
	 */
	private boolean editMode = false;
	/**
	 * 下载管理列表中的偏移量
	 */
	private final int listOffset;
	/**
	 * List whose attached children updateManageMode walks to move their content directly.
	 */
	private ListView listView;
	private boolean nightMode;
	
	/**
	 * 屏幕宽度
	 */
	private int screenWidth;
	/**
	 * Read once; the offset pairs in bindView, newView and updateManageMode all depend on this
	 * value.
	 */
	private boolean useAnimation = DisplayUtils.isAnimationSupported();

	/**
	 * getColumnIndexOrThrow throws if the cursor lacks any of the ten named columns, and context
	 * is cast to Activity, so an Activity must be passed. The content-observer flag makes the
	 * adapter react when the cursor's data changes.
	 */
	public DownloadCursorAdapter(Bundle savedInstanceState,Context context, Cursor cursor, ListView list, boolean nightMode) {
		super(context, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		this.context = context;
		this.nightMode = nightMode;
		inflater = LayoutInflater.from(context);

		// Default-locale day format that getDateText applies to the lastmod column.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
 
		visibilityIndex = cursor.getColumnIndexOrThrow("visibility");
		uriIndex = cursor.getColumnIndexOrThrow("uri");
		titleIndex = cursor.getColumnIndexOrThrow("title");
		totalBytesIndex = cursor.getColumnIndexOrThrow("total_bytes");
		statusIndex = cursor.getColumnIndexOrThrow("status");
		idIndex = cursor.getColumnIndexOrThrow("_id");
		currentBytesIndex = cursor.getColumnIndexOrThrow("current_bytes");
		localUriIndex = cursor.getColumnIndexOrThrow("local_uri");
		lastModIndex = cursor.getColumnIndexOrThrow("lastmod");
		mimeTypeIndex = cursor.getColumnIndexOrThrow("mimetype");
		// Offset in pixels from a dimension resource, truncated to int; every content translation
		// below is built from it.
		listOffset = (int) this.context.getResources().getDimension(
				R.dimen.download_list_offset);
		listView = list;
		screenWidth = DisplayUtils.getScreenWidth((Activity) context);
	}

	public boolean isManageMode() {
		return editMode;
	}

	/**
	 * Only stores the flag, without touching views; visible rows take the new offset when they are
	 * next bound, set directly rather than animated.
	 */
	public void setManageMode(boolean editMode) {
		this.editMode = editMode;
	}

	/**
	 * One view type per TYPE_ constant; ListView recycles a view only into rows of the same type,
	 * so each layout is reused only for its own status.
	 */
	@Override
	public int getViewTypeCount() {
		return 5;
	}
	/**
	 * Moves the shared cursor to the position and maps its status code: 1 downloading, 2 pending,
	 * 4 paused, 8 success, 16 failed.
	 */
	@Override
	public int getItemViewType(int position) {
		mCursor.moveToPosition(position);
		int status = mCursor.getInt(statusIndex);
		switch (status) {
		case 1:
			return TYPE_DOWNLOADING;
		case 2:
			return TYPE_PENDING;
		case 4:
			return TYPE_PAUSED;
		case 8:
			return TYPE_SUCCESS;
		case 16:
			return TYPE_FAILED;
		// Any other code gets BaseAdapter's default of 0, which equals TYPE_FAILED, matching
		// newView's fallback to the failed layout.
		default:
			return super.getItemViewType(position);
			
		}
	}

	/**
	 * Joins the formatted current and total sizes as "current/total"; a negative value on either
	 * side gives an empty string.
	 */
	private String getProgressText() {
		long total = mCursor.getLong(totalBytesIndex);
		long current = mCursor.getLong(currentBytesIndex);
		return (total >= 0 && current >= 0) ? Formatter.formatFileSize(context,
				current) + "/" + Formatter.formatFileSize(context, total) : "";
	}

	/**
	 * Same sign check as getProgressText but shows only the downloaded size, used for finished
	 * rows.
	 */
	private String getSizeText() {
		long total = mCursor.getLong(totalBytesIndex);
		long current = mCursor.getLong(currentBytesIndex);
		return (total >= 0 && current >= 0) ? Formatter.formatFileSize(context,
				current) : "";
	}

	/**
	 * Returns 100 when total equals current and is positive; otherwise current*100/total
	 * truncated, so 500 of 2000 bytes gives 25. A negative total gives 0.
	 */
	private int getProgressPercent() {
		long total = mCursor.getLong(totalBytesIndex);
		long current = mCursor.getLong(currentBytesIndex);
		if (total == current && total > 0) {
			return 100;
		}
		return total >= 0 ? (int) (current * 100.0 / total) : 0;
	}

	/**
	 * Silently skips when the view has no TextView with that id.
	 */
	private void setTextViewText(View view, int textViewId, String text) {
		TextView tv = (TextView) view.findViewById(textViewId);
		if (tv != null) {
			tv.setText(text);
		}
	}

	/**
	 * Created in the constructor; getDateText formats lastmod, read as milliseconds since the
	 * epoch, through it.
	 */
	SimpleDateFormat dateFormat; 
	private String getDateText() {
		Date date = new Date(mCursor.getLong(lastModIndex));
		return dateFormat.format(date);
	}

	/**
	 * Falls back to the uri's last path segment when title is null or empty: "a/b/c.zip" gives
	 * "c.zip". A uri whose only slash is at index 0, or that has none, is kept whole, and a null
	 * uri returns null.
	 */
	private String getTitleText() {
		String title = mCursor.getString(titleIndex);
		if (TextUtils.isEmpty(title)) {
			String uri = mCursor.getString(uriIndex);
			title = uri;
			if (uri != null) {
				int p = uri.lastIndexOf("/");
				if (p > 0) {
					title = uri.substring(p + 1);
				}
			}
		}
		return title;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		setTextViewText(view, R.id.download_title, getTitleText());
		// getItemViewType also moves mCursor to this cursor position, so every helper below that
		// reads mCursor sees this row.
		int type = getItemViewType(cursor.getPosition());
		// Used only by the paused, pending and downloading cases.
		ProgressBar progress = (ProgressBar) view
				.findViewById(R.id.download_progress);
		switch (type) {
		case TYPE_FAILED:
			bindFileIcon(view, cursor);
			break;
		case TYPE_PAUSED: 
			setTextViewText(view, R.id.download_progress_text, getProgressText());
			progress.setProgress(getProgressPercent());
			bindFileIcon(view, cursor);
			break;
		case TYPE_PENDING: 
			setTextViewText(view, R.id.download_progress_text, getProgressText());
			progress.setProgress(getProgressPercent());
			bindFileIcon(view, cursor);
			break;
		case TYPE_SUCCESS:
			// In day mode a visibility code of 1 gets the lighter #666666 title and any other
			// value the darker #333333; night mode leaves the layout's colors alone.
			int visibility = mCursor.getInt(visibilityIndex);
			TextView download_title = (TextView) view
					.findViewById(R.id.download_title);
			if (visibility == 1) {
				if (!nightMode) {
					download_title.setTextColor(Color.parseColor("#666666"));
				}
			} else {
				if (!nightMode) {
					download_title.setTextColor(Color.parseColor("#333333"));
				}
			}
			setTextViewText(view, R.id.download_progress_text, getSizeText());
			setTextViewText(view, R.id.download_time, getDateText());
			
			// bindFileIcon hands back local_uri; when it is present, markMissingFile greys the
			// texts if that file is no longer on disk.
			String filePath = bindFileIcon(view, cursor);
			if (filePath != null) {
				markMissingFile(view, download_title, filePath);
			}
			break;
		case TYPE_DOWNLOADING: 
			setTextViewText(view, R.id.download_progress_text,
					getProgressText());
			progress.setProgress(getProgressPercent());
			// Speed comes from the previous sample for this download: 500000 bytes at 1000 ms and
			// then 1500000 bytes at 3000 ms gives 1000000*1000/2000 = 500000 bytes per second. The
			// first bind for a download only records a sample with speed 0.
			long[] sample = (long[]) speedSamples.get(mCursor.getInt(idIndex));
			long speed = 0;
			if (sample == null || sample.length <= 0) {
				sample = new long[3];
				sample[0] = System.currentTimeMillis();
				sample[1] = mCursor.getLong(currentBytesIndex);
				sample[2] = speed;
				speedSamples.put(mCursor.getInt(idIndex), sample);
			} else {
				// Recomputed only when the byte count moved; otherwise the last stored speed is
				// reused, so repeated binds with no new bytes keep showing the previous rate.
				if (sample[1] != mCursor.getLong(currentBytesIndex)) {
					long deltaTime = System.currentTimeMillis() - sample[0];
					long deltaSize = mCursor.getLong(currentBytesIndex)
							- sample[1];
					speed = deltaSize * 1000 / deltaTime;
					sample[1] = mCursor.getLong(currentBytesIndex);
					sample[0] = System.currentTimeMillis();
					sample[2] = speed;
				} else {
					if (sample.length > 2) {
						speed = sample[2] > 0 ? sample[2] : 0;
					}
				}
			}
			// A zero speed, as on a first sample, shows the waiting text instead of a rate.
			if (speed>0) {
				TextView status = (TextView) view
					.findViewById(R.id.download_status);
			     if (status != null) {
				    status.setText(Formatter.formatFileSize(this.context, speed) + "/S");				
			   }
			} else {
				TextView status = (TextView) view
				.findViewById(R.id.download_status);
			    if (status != null) {
				    status.setText("等待中");			
			    }	
			}
			bindFileIcon(view, cursor);
			break;
		}
		// Recycled views get their checkbox reset from checkedItems, so a reused view does not
		// carry another row's tick.
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.download_cb);
		if (checkBox != null) {
			checkBox.setChecked((checkedItems
					.get(cursor.getPosition()) == null) ? false : checkedItems
					.get(cursor.getPosition()));

		}

		LinearLayout download_content = (LinearLayout) view
				.findViewById(R.id.download_content);
		// While updateManageMode's animation runs, rebinding must not overwrite the content offset
		// it is moving.
		if(!animating) {
			// The two branches use different offset pairs; keep them in step with newView and
			// updateManageMode.
			if (!useAnimation) {
				// Without animation, edit mode sits at listOffset/2 and normal mode at
				// -listOffset, for example 20 and -40 with an offset of 40 px.
				if (download_content != null) {
					if (editMode) {
						com.nineoldandroids.view.ViewHelper.setTranslationX(download_content, listOffset / 2);
					} else {
						com.nineoldandroids.view.ViewHelper.setTranslationX(download_content, -listOffset);
					}
				}
			} else {
				// With animation, edit mode sits at listOffset and normal mode at 0, the same end
				// points updateManageMode animates toward.
				if (editMode) {
					if (download_content != null) {
						com.nineoldandroids.view.ViewHelper.setTranslationX(download_content, listOffset);
					}
				} else {
					if (download_content != null) {
						com.nineoldandroids.view.ViewHelper.setTranslationX(download_content, 0.0F);
					}
				}
			}
		}
	}

	/**
	 * Sets the row icon and returns the local_uri column, possibly null, to bindView. A local_uri
	 * ending in .apk has its parsed path passed to ImageLoader.DisplayImage with the icon view;
	 * every other case picks a drawable from the mimetype prefix, with apk_icon_06 for an
	 * unmatched or null type.
	 */
	private String bindFileIcon(View view, Cursor cursor) {
		ImageView download_icon = (ImageView) view.findViewById(R.id.downloading_app_icon);
		String filePath = cursor.getString(localUriIndex);
		if (filePath != null) {
			if (filePath.endsWith(".apk")) {
				Uri uri = Uri.parse(filePath);
				// The raw string can end in .apk through a query or fragment rather than the path,
				// as in "f?x=.apk"; such rows return early and keep whatever icon the view already
				// had.
				if(!uri.getPath().endsWith(".apk")) {
					return filePath;
				}
				com.fedorvlasov.lazylist.ImageLoader.getInstance(context.getApplicationContext()).DisplayImage(uri.getPath(), download_icon);
			} else {
				// The mimetype is lowercased in Locale.US before matching, so "IMAGE/PNG" still
				// selects the image icon.
				String mimetype = cursor.getString(mimeTypeIndex);
				if (mimetype != null) {
					mimetype = mimetype.toLowerCase(Locale.US);
					if (mimetype.startsWith("image/")) {
						download_icon.setImageResource(R.drawable.apk_icon_02);
					} else if (mimetype.startsWith("audio/")) {
						download_icon.setImageResource(R.drawable.apk_icon_04);
					} else if (mimetype.startsWith("video/")) {
						download_icon.setImageResource(R.drawable.apk_icon_03);
					} else if (mimetype.startsWith("text/")
							|| mimetype.equalsIgnoreCase("application/txt")) {
						download_icon.setImageResource(R.drawable.apk_icon_05);
					} else if (mimetype
							.equalsIgnoreCase("application/vnd.android.package-archive")) {
						download_icon.setImageResource(R.drawable.apk_icon_01);
					} else {
						download_icon.setImageResource(R.drawable.apk_icon_06);
					}
				} else {
					download_icon.setImageResource(R.drawable.apk_icon_06);
				}

			}
		} else {
			// No local_uri: the icon comes from the mimetype alone.
			String mimetype = cursor.getString(mimeTypeIndex);
			if (mimetype != null) {
				mimetype = mimetype.toLowerCase(Locale.US);
				if (mimetype.startsWith("image/")) {
					download_icon.setImageResource(R.drawable.apk_icon_02);
				} else if (mimetype.startsWith("audio/")) {
					download_icon.setImageResource(R.drawable.apk_icon_04);
				} else if (mimetype.startsWith("video/")) {
					download_icon.setImageResource(R.drawable.apk_icon_03);
				} else if (mimetype.startsWith("text/")) {
					download_icon.setImageResource(R.drawable.apk_icon_05);
				} else if (mimetype
						.equalsIgnoreCase("application/vnd.android.package-archive")) {
					download_icon.setImageResource(R.drawable.apk_icon_01);
				} else {
					download_icon.setImageResource(R.drawable.apk_icon_06);
				}
			} else {
				download_icon.setImageResource(R.drawable.apk_icon_06);
			}
		}
		return filePath;
	}

	/**
	 * Greys the title, progress text and time to #999999 when the path of the parsed local_uri
	 * does not exist on disk; it never sets any color when the file is present.
	 */
	private void markMissingFile(View view,TextView downloadTitle, String filePath) {
	    Uri uri = Uri.parse(filePath);
		File file = new File(uri.getPath());
		if(file == null || !file.exists() ) {
			if (downloadTitle != null) {
				downloadTitle.setTextColor(Color.parseColor("#999999"));
			} 
			TextView downloadProgress = (TextView) view.findViewById(R.id.download_progress_text);
			if (downloadProgress != null) {
				downloadProgress.setTextColor(Color.parseColor("#999999"));
			}
			TextView downloadTime = (TextView) view.findViewById(R.id.download_time);
			if (downloadTime != null) {
				downloadTime.setTextColor(Color.parseColor("#999999"));
			}
		}
	}
	

	/**
	 * Removes the download of every checked row through a new DownloadManager, clearing each check
	 * as it goes, then rebinds. When deleteFileFlag is set, the collected local_uri files are
	 * deleted afterwards on a new thread. A null context does nothing.
	 */
	public void deleteSelected(Context context, final boolean deleteFileFlag) {
		if (context != null) { 
			DownloadManager downloadManager = new DownloadManager(
					context.getContentResolver(), context.getPackageName());
			// Paths are copied out while the cursor sits on each row, so the deleting thread only
			// reads this list and never the cursor.
			final List<String> paths = new ArrayList<String>();
			for (int i = 0; i < getCount(); i++) {
				if (checkedItems.get(i) != null && checkedItems.get(i)) {
					checkedItems.put(i, false);
					// The id and local_uri reads below come from mCursor, so it must sit on row i
					// first.
					mCursor.moveToPosition(i);

					downloadManager.remove(mCursor.getInt(idIndex));
					if (deleteFileFlag && !TextUtils.isEmpty(mCursor.getString(localUriIndex))) {
						paths.add(mCursor.getString(localUriIndex));
					}
				}
			}
			if (deleteFileFlag) {
				new Thread() {
					public void run() {
						for (String path : paths) {
							DownloadUtils.deleteSingleFile(path);
						}
					};
				}.start();
			}

			// Rebinds rows so the cleared checkboxes show.
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Removes one download by id regardless of selection state; a null context does nothing.
	 */
	public void deleteItem(Context context,final long id) {
		if (context != null) {
			DownloadManager downloadManager = new DownloadManager(
					context.getContentResolver(), context.getPackageName());
			downloadManager.remove(id);
			notifyDataSetChanged();
		}
	}

	/**
	 * Stops at the first position with no entry or a false one; an empty list returns true because
	 * the loop never runs.
	 */
	public boolean isAllSelected() {
		boolean ischecked = true;
		for (int i = 0; i < getCount(); i++) {
			if (checkedItems.get(i) != null && checkedItems.get(i)) {
				ischecked = true;
			} else {
				ischecked = false;
				break;
			}

		}
		return ischecked;
	}

	/**
	 * Records the check for one position and rebinds so its checkbox reflects it.
	 */
	public void setItemChecked(int position, boolean ischecked) {
		checkedItems.put(position, ischecked);
		notifyDataSetChanged();
	}

	/**
	 * Writes true for each position currently in the cursor, then rebinds.
	 */
	public void selectAll() {
		for (int i = 0; i < getCount(); i++) {
			checkedItems.put(i, true);
		}
		notifyDataSetChanged();
	}

	/**
	 * Writes false rather than clearing the map, so entries for positions at or past getCount are
	 * left untouched.
	 */
	public void deselectAll() {
		for (int i = 0; i < getCount(); i++) {
			checkedItems.put(i, false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Counts only positions below getCount, so entries past the end never add to the total.
	 */
	public int getSelectedCount() {
		int count = 0;
		for (int i = 0; i < getCount(); i++) {
			if (checkedItems.get(i) != null && checkedItems.get(i)) {
				count += 1;
			} 
		}
		return count;
	}
 
	/**
	 * 动画是否进行
	 */
	private boolean animating = false;
	/**
	 * Moves the content of each attached list child to the offset of the opposite of the current
	 * mode, then stores editMode. The target is chosen from this.editMode before the parameter is
	 * assigned, so each call flips the offsets. Animated moves take 200 ms; without animation the
	 * offset is set at once.
	 */
	public void updateManageMode(Context context, boolean editMode ) {
		if (listView != null) {
			// Set before the loop, so bindView leaves the offsets alone until onAnimationEnd clears
			// it.
			if(useAnimation == true) {
				animating = true;
			} 
			// getChildAt covers only attached children, which can be fewer than getCount; indexes
			// past them return null and are skipped.
			for (int i = 0; i <= listView.getCount(); i++) {
				View child = listView.getChildAt(i);
				if (child != null) {
					LinearLayout download_content = (LinearLayout) child
							.findViewById(R.id.download_content);
					if (download_content!=null) {
						if(!useAnimation) {
							if (this.editMode) {
								com.nineoldandroids.view.ViewHelper.setTranslationX(download_content, -listOffset);
							} else {
								com.nineoldandroids.view.ViewHelper.setTranslationX(download_content, listOffset / 2);
							}
						} else {
							if (this.editMode) { 
								com.nineoldandroids.view.ViewPropertyAnimator.animate(download_content).translationX(0.0F).setDuration(200L).
								setListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
									
									@Override
									public void onAnimationRepeat(com.nineoldandroids.animation.Animator arg0) {
										 
									}
									
									@Override
									public void onAnimationEnd(com.nineoldandroids.animation.Animator arg0) {
										// The first row to finish clears the flag, so bindView
										// resumes setting offsets.
										animating = false;
									}
									
									@Override
									public void onAnimationCancel(com.nineoldandroids.animation.Animator anim) {
										 
									}
									
									@Override
									public void onAnimationStart(com.nineoldandroids.animation.Animator arg0) {
									}
								});
							}else{ 
								com.nineoldandroids.view.ViewPropertyAnimator.animate(download_content).translationX((float) listOffset).setDuration(200L).
								setListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
									
									@Override
									public void onAnimationRepeat(com.nineoldandroids.animation.Animator arg0) {
										 
									}
									
									@Override
									public void onAnimationEnd(com.nineoldandroids.animation.Animator arg0) {
										// Same as the other listener: the first row to finish
										// clears the flag.
										animating = false;
									}
									
									@Override
									public void onAnimationCancel(com.nineoldandroids.animation.Animator anim) {
										 
									}
									
									@Override
									public void onAnimationStart(com.nineoldandroids.animation.Animator arg0) {
										 
									}
								});
							}
						}

					}
				}
			}
			// Stored only after the loop, because the loop picks its targets from the previous
			// mode.
			this.editMode = editMode;
		}
	}

	/**
	 * Inflates the day or night layout for the row's view type with no parent, using the failed
	 * layout for unknown types. It then applies the same offsets and checkbox state as bindView,
	 * but ignores the animating flag, so a view created mid-animation starts at the new mode's
	 * final offset.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view;
		int type = getItemViewType(cursor.getPosition());
		if (type == TYPE_SUCCESS) {
			if (nightMode) {
				view = inflater.inflate(R.layout.download_item_succ_n,null);
			} else {
				view = inflater.inflate(R.layout.download_item_succ,
						null);
			}
			// When DisplayUtils reports a width of 480 or less, success titles are kept to one
			// line.
			if(screenWidth<=480) {
				TextView download_title = (TextView) view.findViewById(R.id.download_title);
				if (download_title != null) {
					download_title.setSingleLine(true);
				}
			}
		} else if (type == TYPE_FAILED) {
			if (nightMode) {
				view = inflater.inflate(R.layout.download_item_failed_n, null);
			} else {
				view = inflater.inflate(R.layout.download_item_failed, null);
			}
		} else if (type == TYPE_DOWNLOADING) {
			if(nightMode){
			view = inflater.inflate(
					R.layout.download_item_downloading_n, null);
			} else {
				view = inflater.inflate(
						R.layout.download_item_downloading, null);
			}
		} else if (type == TYPE_PENDING) {
			if (nightMode) {
				view = inflater.inflate(
						R.layout.download_item_pending_n, null);
			} else {
				view = inflater.inflate(
						R.layout.download_item_pending, null);
			}
		} else if (type == TYPE_PAUSED) {
			if (nightMode) {
				view = inflater.inflate(R.layout.download_item_pause_n, null);
			} else {
				view = inflater.inflate(R.layout.download_item_pause, null);
			}
		} else {
			if (nightMode) {
				view = inflater.inflate(
						R.layout.download_item_failed_n, null);
			} else {
				view = inflater.inflate(
						R.layout.download_item_failed, null);
			}
		}

		view.setId(cursor.getInt(idIndex));
		LinearLayout download_content = (LinearLayout) view
				.findViewById(R.id.download_content);
		if (!useAnimation) {
			if (download_content != null) {
				if (editMode) {
					com.nineoldandroids.view.ViewHelper.setTranslationX(download_content, listOffset / 2);
				} else {
					com.nineoldandroids.view.ViewHelper.setTranslationX(download_content, -listOffset);
				}
			}
		} else {
			if (editMode) {
				if (download_content != null) {
					com.nineoldandroids.view.ViewHelper.setTranslationX(download_content, listOffset);
				}
			} else {
				if (download_content != null) {
					com.nineoldandroids.view.ViewHelper.setTranslationX(download_content, 0.0F);
				}
			}
		}
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.download_cb);
		if (checkBox != null) {
			checkBox.setChecked((checkedItems.get(cursor.getPosition()) == null) ? false
					: checkedItems.get(cursor.getPosition()));
		}

		return view;
	}

	/**
	 * Only delegates to CursorAdapter, which handles the content-observer change.
	 */
	@Override
	protected void onContentChanged() {
		super.onContentChanged();
	}

}
