/*
 * Shows images in one grid page of the file search pager, in two modes. Image mode lists entries
 * copied from the shared scan fragment's image list, and bucket mode lists the images of one
 * chosen entry. When it is opened from the browser, it skips image mode and scans a fixed folder
 * in the background right away. Tapping an entry in image mode loads that bucket, and tapping in
 * bucket mode opens a photo pager over every path in the grid. A bar of manage, select-all and
 * delete buttons drives the adapter's edit mode, and the activity's title shows the bucket name
 * with the item count.
 */
package com.veltetor.fileexplorer;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.veltetor.AppSettings;
import com.veltetor.widget.CustomDialog;
import com.browsermini.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class FileSearchImageFragment extends FileManagerFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Posts the grid refresh that follows the from-browser scan onto the thread that created the
	 * fragment.
	 */
	private final Handler refreshHandler = new Handler();

	private enum ViewMode {
		Image, BucketImage
	}

	private boolean fromBrowser = false;
	public List<FileItem> gridItems;
	/**
	 * Image shows the shared image list and BucketImage shows currentBucket's images. The activity
	 * reads this mode to decide whether a back press returns to Image.
	 */
	private ViewMode viewMode = ViewMode.Image;
	/**
	 * Null in image mode, which makes updateTitle fall back to the default title.
	 */
	private FileItem currentBucket;
	public boolean isBucketImageMode() {
		return viewMode == ViewMode.BucketImage;
	}

	@Override
	public void updateTitle() {
		if (adapter != null && getActivity()!=null) {
			// Two folder names map to fixed display titles, and an empty name, as in image mode,
			// gives the default title. The count comes from gridItems, so a bucket holding 12
			// images shows its title followed by "(12)".
			String title=currentBucket == null ? "" : currentBucket.getName();
			if("2345Pictures".equals(title))
			{
				title="2345浏览器";
			}
			else if("2345Screenshot".equals(title)){
				title="涂鸦截图";
			}
			else if(TextUtils.isEmpty(title))title="图片管理";
			((FileSearchPagerActivity) getActivity()).setMyTitle(title+"("+gridItems.size()+")",adapter.isEditMode());
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = null;
		
		// Night mode picks the layout and is kept for the button colours chosen later.
		nightMode = AppSettings.getInstance().isNightMode();
		if (nightMode) {
			view = inflater.inflate(R.layout.file_search_image_fragment_n,
					container, false);
		} else {
			view = inflater.inflate(R.layout.file_search_image_fragment,
					container, false);
		}

		applyTheme(nightMode);
		if (getArguments() != null) {
			fromBrowser = getArguments().getBoolean("fromBrowser", false);
		}
		if (fromBrowser) {
			ThumbnailCache.getBitmapCache();
			if (gridItems == null) {
				gridItems = new ArrayList<>();
			}
			// A bare item carrying only the fixed folder name. It is handed to the scanner as the
			// bucket to load, and it also makes the title show that folder.
			currentBucket=new FileItem();
			currentBucket.name="2345Pictures";
			// The scan runs on a background thread, and onPostExecute runs on the UI thread, where
			// the grid and the title are refreshed.
			new AsyncTask<FileItem,Void,String>(){
				@Override
				protected String doInBackground(FileItem... params)
				{
					return scanPictures(params);
				}

				@Override
				protected void onPostExecute(String result)
				{
					refreshAfterScan(result);
				}

				protected void refreshAfterScan(String result)
				{
					((ImageGridAdapter) adapter).folderMode = false;
					// A zero delay still defers the refresh to a later pass of the handler's
					// queue, after onPostExecute has returned.
					refreshHandler.postDelayed(new Runnable() {
						@Override
						public void run()
						{
							adapter.notifyDataSetChanged();
							updateEditButtons(false);
							updateTitle();
						}
					},0);
				}
				protected String scanPictures(FileItem... param)
				{
					FileScanner fileScanner=new FileScanner();
					// Fills gridItems from the background thread while the grid adapter holds that
					// same list.
					fileScanner.loadBucketImages(gridItems,currentBucket,getActivity());
					return null;
				}
			}.execute(currentBucket);

		} else {
			// The list is filled only when the fragment first creates its view. A view rebuilt for
			// an existing fragment keeps its current list, including a loaded bucket.
			if (gridItems == null) {
				gridItems = new ArrayList<>();
				if (ThumbnailCache.fragment != null)
				{
					// A copy of the shared list as it is now. Later changes to the shared list
					// reach this grid only through resetToImages.
					gridItems.addAll(ThumbnailCache.fragment.imageList);
				}
			}
		}

		GridView gridView = (GridView) view.findViewById(R.id.gridview);
		gridView.setEmptyView(view.findViewById(android.R.id.empty));
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		// The adapter is built on gridItems itself, so the clear and addAll calls made later
		// become visible after notifyDataSetChanged.
		adapter = new ImageGridAdapter(savedInstanceState,getActivity(), gridItems,
				1, nightMode);

		// Opened from the browser, the grid starts in bucket mode, so handleBack finishes the
		// activity instead of returning to the image list.
		if(fromBrowser)
		{
			((ImageGridAdapter)adapter).folderMode=false;
			viewMode=ViewMode.BucketImage;

		}
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(this);

		selectAllButton = (TextView) view.findViewById(R.id.download_selectall);
		deleteButton = (TextView) view.findViewById(R.id.download_delete);
		manageButton = (TextView) view.findViewById(R.id.download_manage);

		// Manage starts out disabled. The updateEditButtons call at the end enables it if the
		// adapter has items.
		manageButton.setTextColor(getResources().getColor(
				R.color.textdisenable));
		manageButton.setEnabled(false);

		selectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter != null) {
					// A toggle whose button text always names the next action: a full selection is
					// cleared, and anything less becomes a full selection.
					if (adapter.isAllSelected()) {
						selectAllButton.setText("全选");
						adapter.clearSelection();
					}
					else {
						selectAllButton.setText("取消全选");
						adapter.selectAll();
					}

					updateDeleteButton();
					updateTitle();

				}
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					// Nothing is deleted until the dialog's confirm button is pressed.
					final CustomDialog dialog = new CustomDialog(
							getActivity());
					dialog.show();
					dialog.setMessage("确认删除选中的文件吗?");
					dialog.setConfirmBackground(R.drawable.btn_dialog_clearhistory);
					dialog.setConfirmText("删除");
					ColorStateList list = null;
					try {
						// If the colour list cannot be read, list stays null and the dialog keeps
						// its default confirm text colour.
						list = ColorStateList.createFromXml(
								getActivity().getResources(),
								getActivity().getResources().getXml(
										R.color.dialog_clearhistory_text_clear));
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (list != null) {
						dialog.setConfirmTextColor(list);
					}

					dialog.setConfirmListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if (adapter != null) {
								((ImageGridAdapter) adapter).deleteSelected();
								updateDeleteButton();
								updateEditButtons(false);
								updateTitle();
								// Asks the shared scan fragment to search images again in the
								// background, so that the image list can reflect the deletion.
								if (ThumbnailCache.fragment != null) {
									ThumbnailCache.fragment.searchImagesInBackground();
								}

								adapter.notifyDataSetChanged();
							}
						}
					});
				}
			}
		});

		manageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				throttleManageButton();
				if (adapter != null) {
					// The button's text holds the mode: "完成" means edit mode is on, so this press
					// leaves it; any other text enters it.
					if (manageButton.getText().equals("完成")) {
						selectAllButton.setText("全选");
						selectAllButton.setVisibility(View.INVISIBLE);
						deleteButton.setVisibility(View.INVISIBLE);
						manageButton.setText("管理");
						selectAllButton.setClickable(false);
						deleteButton.setClickable(false);
						adapter.clearSelection();
						updateEditButtons(false);
						adapter.setEditMode(getActivity(), false);
						updateTitle();
					} else {
						selectAllButton.setVisibility(View.VISIBLE);
						deleteButton.setVisibility(View.VISIBLE);
						manageButton.setText("完成");
						selectAllButton.setClickable(true);
						deleteButton.setClickable(true);
						updateDeleteButton();
						adapter.setEditMode(getActivity(), true);
						updateTitle();
					}
				}
			}
		});

		updateEditButtons(false);


		return view;
	}

	/**
	 * Disables manage and re-enables it after 250 ms, which absorbs repeated taps. When the
	 * adapter is empty, it stays disabled.
	 */
	private void throttleManageButton() {
		if (manageButton.isEnabled()) {
			manageButton.setEnabled(false);
			if (!isAdapterEmpty()) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						manageButton.setEnabled(true);
					}
				}, 250);
			}
		}
	}

	/**
	 * Enters edit mode just as the manage button does, whatever the position. Returning true
	 * consumes the event.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		selectAllButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
		manageButton.setText("完成");
		selectAllButton.setClickable(true);
		deleteButton.setClickable(true);
		updateDeleteButton();
		adapter.setEditMode(getActivity(), true);
		updateTitle();
		return true;
	}

	/**
	 * Position of the last entry opened in image mode.
	 */
	public int selectedPosition;
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (adapter != null) {
			// In edit mode a tap flips the row's checkbox and the item's selected flag together.
			if (adapter.isEditMode()) {
				CheckBox cb = (CheckBox) view.findViewById(R.id.download_cb);
				if (cb != null) {
					if (cb.isChecked()) {
						cb.setChecked(false);
						((FileItem)adapter.getItem(position)).selected = false;

						selectAllButton.setText("全选");
					} else {
						cb.setChecked(true);
						((FileItem)adapter.getItem(position)).selected = true;
						// After one more item is checked, the button switches to its clear-all
						// text only if every item is now selected.
						if(!adapter.isAllSelected()){
							selectAllButton.setText("全选");
						} else {
							selectAllButton.setText("取消全选");
						}
					}
					// A count of 3, for example, shows "删除(3)" and enables delete. A count of 0
					// greys the button out and disables it.
					int count = adapter.getSelectedCount();

					if (count <= 0) {
						deleteButton.setText("删除");
						if (nightMode) {
							deleteButton.setTextColor(getResources().getColor(
									R.color.download_bottom_bar_dis_n));
						} else {
							deleteButton.setTextColor(getResources().getColor(
									R.color.textdisenable));
						}
						deleteButton.setEnabled(false);
					} else {
						deleteButton.setText("删除(" + count + ")");
						if (nightMode) {
							deleteButton.setTextColor(getResources().getColor(
									R.color.download_btn_text_n));
						} else {
							deleteButton.setTextColor(getResources().getColor(
									R.color.download_btn_text_color));
						}
						deleteButton.setEnabled(true);
					}
				}
			} else {
				// The mode switches to BucketImage at once, but the grid's content changes only
				// when the bucket scan succeeds.
				if(viewMode==ViewMode.Image) {
					try {
						FileSearchPagerActivity act = (FileSearchPagerActivity) getActivity();
						selectedPosition=position;
						FileItem item = gridItems.get(position);
						// An entry carrying this display name is renamed to "IMG" before it is
						// passed to loadBucket.
						if(item.name.equals("2345浏览器")) item.name="IMG";
						loadBucket(gridItems.get(position));
						viewMode=ViewMode.BucketImage;
						updateEditButtons(false);
					}
					catch (Exception ex)
					{

					}
				}
				else
				{
					try {
						Context context = getActivity();
						Intent intent = new Intent();
						intent.setClass(context, PhotoViewPagerActivity.class);
						// Paths of every grid entry, kept in grid order, so the tapped position
						// points to the same image in the pager.
						ArrayList<String> urls = new ArrayList();
						for (FileItem item : gridItems) {
							urls.add(item.path);
						}
						intent.putStringArrayListExtra("urls",
								urls);
						intent.putExtra("position", position);
						context.startActivity(intent);
					}
					catch(Exception ex)
					{

					}
				}

			}
		}

	}

	/**
	 * The bucket is scanned into a separate list on the background thread; the shared list is
	 * replaced on the UI thread once the scan succeeds.
	 */
	public void loadBucket(final FileItem bucket) {
		// Set before the scan starts, so the title refreshed at the end names the new bucket.
		currentBucket=bucket;
		new AsyncTask<Void, Void, Boolean>() {
			// The scan's target, owned by this task; the shared gridItems is left untouched until
			// the scan succeeds.
			private final List<FileItem> scanned = new ArrayList<>();

			@Override
			protected Boolean doInBackground(Void... params) {
				return scanBucket(params);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				showBucket(result);
			}

			protected Boolean scanBucket(Void[] params) {
				FileScanner fileScanner = new FileScanner();
				Boolean result = fileScanner.loadBucketImages(scanned, bucket, getActivity());
				return result;
			}

			protected void showBucket(final Boolean result) {
				// Runs from onPostExecute, already on the UI thread, so runOnUiThread runs the
				// update immediately.
				super.onPostExecute(result);
				// If the fragment has been detached by the time the scan ends, the result is
				// dropped.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A false result leaves the grid as it was.
							if (result) {

								gridItems.clear();
								gridItems.addAll(scanned);
								((ImageGridAdapter)adapter).folderMode=false;
								adapter.notifyDataSetChanged();
								// Passes the same bucket and list to the bucket page, but only
								// once that page exists and has its items.
								FileSearchBucketImageFragment bucketPage = ((FileSearchPagerActivity) getActivity()).bucketFragment;
								if (bucketPage != null && bucketPage.items != null) {
									bucketPage.showBucket(bucket, gridItems);
								}
								updateEditButtons(false);
								updateTitle();
							}
						}
					});
				}
			}

		}.execute();

	}

	public void resetToImages() {
		// Acts only while the shared scan fragment exists; otherwise the grid stays as it is, in
		// bucket mode.
		if (ThumbnailCache.fragment != null) {
			((ImageGridAdapter)adapter).folderMode=true;
			FileScanner fileScanner = new FileScanner();
			// Clearing currentBucket along with the list makes the title fall back to the default,
			// with the count of the refilled list.
			gridItems.clear();
			currentBucket=null;
			gridItems.addAll(ThumbnailCache.fragment.imageList);
			viewMode = ViewMode.Image;
			adapter.notifyDataSetChanged();
			updateEditButtons(false);
			updateTitle();
		}
	}

	public void updateManageButton() {
		// isAdded guards the getResources calls below, which need an attached fragment.
		if (manageButton != null && isAdded()) {
			try {
				// An empty grid leaves edit mode, hides select-all and delete, and greys out
				// manage. A grid with items enables manage in the colour for the current theme.
				if (isAdapterEmpty()) {
					deleteButton.setText("删除");
					selectAllButton.setText("全选");
					selectAllButton.setVisibility(View.INVISIBLE);
					deleteButton.setVisibility(View.INVISIBLE);
					manageButton.setText("管理");

					if (adapter != null) {
						adapter.setEditState(false);
					}

					if (nightMode) {
						manageButton
								.setTextColor(getResources().getColor(
										R.color.download_bottom_bar_dis_n));
					} else {
						manageButton.setTextColor(getResources().getColor(
								R.color.textdisenable));
					}
					manageButton.setEnabled(false);
				} else {
					if (nightMode) {
						manageButton.setTextColor(getResources().getColor(
								R.color.download_btn_text_n));
					} else {
						manageButton.setTextColor(getResources().getColor(
								R.color.download_btn_text_color));
					}
					manageButton.setEnabled(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean handleBack() {
		// The order is: leave edit mode first, then close the screen if it was opened from the
		// browser; otherwise return false.
		if (adapter == null) {
			return false;
		}

		if (adapter.isEditMode()) {
			selectAllButton.setVisibility(View.INVISIBLE);
			deleteButton.setVisibility(View.INVISIBLE);
			manageButton.setText("管理");
			selectAllButton.setClickable(false);
			deleteButton.setClickable(false);
			adapter.clearSelection();
			updateEditButtons(false);
			adapter.setEditMode(getActivity(), false);
			updateTitle();
			return true;
		}
		if(fromBrowser)
		{
			getActivity().finish();
			return true;
		}
		else
		{
			((ImageGridAdapter)adapter).folderMode=true;
		}


		// False lets the adapter offer the press to the remaining pages and then the activity,
		// which resets to image mode when the grid is in bucket mode.
		return false;
	}

  @Override
  protected void updateEditButtons(boolean adapterEmpty) {
    // Updates the manage bar from the adapter's own emptiness check.
    updateManageButton();
  }
}
