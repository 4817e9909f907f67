/*
 * Shows the images of one folder in a grid and lets the user view, multi-select and delete them.
 * showBucket fills the shared items list that the ImageGridAdapter was built on, so the adapter
 * and the title count both read that same list. The manage button toggles the adapter's edit mode,
 * which reveals the select-all and delete buttons. In edit mode, grid taps flip a FileItem's
 * selected flag instead of opening the viewer. Each change of selection or contents is followed by
 * updateDeleteButton, updateButtons and updateTitle so the bottom bar and the activity title stay
 * in step; handleBack lets the hosting activity leave edit mode on Back.
 */
package com.veltetor.fileexplorer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.veltetor.widget.CustomDialog;
import com.browsermini.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements BackHandler so FileSearchPagerActivity can route Back presses here; handleBack
 * returns true only when it consumed the press.
 */
public class FileSearchBucketImageFragment extends Fragment implements AdapterView.OnItemClickListener,FileSearchPagerActivity.BackHandler{

	private TextView selectAllView, deleteView, manageView;
	/**
	 * Built in onCreateView on the items list; its executor is shut down in onDestroy.
	 */
	public ImageGridAdapter bucketAdapter;
	/**
	 * Backing list of the adapter; showBucket replaces its contents in place rather than swapping
	 * the reference, so the adapter keeps seeing it.
	 */
	public List<FileItem> items;
	/**
	 * Folder whose images are shown; its name becomes the title. It is null until showBucket runs,
	 * which makes the title fall back to the default label.
	 */
	private FileItem currentBucket;
	
	public static String TAG = "FileSearchBucketImageFragment";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.file_search_image_fragment, container, false);
		items = new ArrayList<FileItem>();
		GridView gridView = (GridView) contentView.findViewById(R.id.gridview);
		gridView.setEmptyView(contentView.findViewById(android.R.id.empty));
		gridView.setOnItemClickListener(this);
		// The adapter holds this items list, so refilling the list in showBucket and calling
		// notifyDataSetChanged is enough for the grid to show new images.
		bucketAdapter = new ImageGridAdapter(savedInstanceState, getActivity(), items, 1, false);
		bucketAdapter.folderMode = false;
		gridView.setAdapter(bucketAdapter);
		gridView.setOnItemClickListener(this);
		selectAllView = (TextView) contentView.findViewById(R.id.download_selectall);
		deleteView = (TextView) contentView.findViewById(R.id.download_delete);
		manageView = (TextView) contentView.findViewById(R.id.download_manage);
		// Manage starts disabled; updateButtons at the end of this method enables it only when the
		// adapter has items.
		manageView.setTextColor(this.getResources().getColor(R.color.textdisenable));
		manageView.setEnabled(false);
		// The touch listeners return false so the click listeners still run; their only job is to
		// block the manage button briefly.
		selectAllView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				disableManageTemporarily();
				return false;
			}
		});
		
		deleteView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				disableManageTemporarily();
				return false;
			}
		});
		
		selectAllView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(bucketAdapter != null){
					if (bucketAdapter.isAllSelected()) {
						// The label names the action the next tap will perform: after deselecting,
						// it offers select-all again.
						selectAllView.setText("全选");
						bucketAdapter.deselectAll();
					} else {
						selectAllView.setText("取消全选");
						bucketAdapter.selectAll();
					}
					updateDeleteButton();
					updateTitle();
				}
				
			}
		});
		
		deleteView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (getActivity() == null) {
					return;
				}
				// Deletion happens only from the dialog's confirm listener; closing the dialog any
				// other way leaves the selection as it is.
				final CustomDialog dialog=new CustomDialog(getActivity());
		    	dialog.show();
			    dialog.setMessage("确认删除选中的文件吗?");
			    dialog.setConfirmBackground(R.drawable.btn_dialog_clearhistory);
			    dialog.setConfirmText("删除");
			    dialog.setConfirmColorRes(R.color.dialog_clearhistory_text_clear);
			    dialog.setConfirmListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	dialog.dismiss();
				    	if (bucketAdapter != null) {
							// After deleting, the buttons are refreshed and
							// searchImagesInBackground is started on ThumbnailCache.fragment, then
							// the title is rebuilt from the current item count.
							bucketAdapter.deleteSelected();
							updateDeleteButton();
							updateButtons();
							ThumbnailCache.fragment.searchImagesInBackground();
							updateTitle();
							bucketAdapter.notifyDataSetChanged();
						}
				    }
			    });
			}
		});
		
		manageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				disableManageTemporarily();
				if(bucketAdapter != null){
					// Leaving edit mode hides and disables the edit buttons, clears every
					// selection, then animates the check boxes out. Entering does the reverse and
					// refreshes the delete count first.
					if (bucketAdapter.isEditMode()) {
						selectAllView.setText("全选");
						selectAllView.setVisibility(View.INVISIBLE);
						deleteView.setVisibility(View.INVISIBLE);
						manageView.setText("管理");
						selectAllView
								.setClickable(false);
						deleteView
								.setClickable(false);
						bucketAdapter.deselectAll();
						updateButtons();
						bucketAdapter.animateEditMode(getActivity(),false);
						updateTitle();
					} else {
						selectAllView.setVisibility(View.VISIBLE);
						deleteView.setVisibility(View.VISIBLE);
						manageView.setText("完成");
						selectAllView.setClickable(true);
						deleteView.setClickable(true);
						updateDeleteButton();
						bucketAdapter.animateEditMode(getActivity(),true);
						updateTitle();
					}
				}

			}
		});
		updateButtons();
		return contentView;
	}
	
	/**
	 * Builds the title as name plus item count; for example, a folder of 12 images gives name(12).
	 * Two folder names map to fixed display labels, and an empty or missing name falls back to a
	 * default label. The hosting activity must be a FileSearchPagerActivity for the cast to
	 * succeed.
	 */
	private void updateTitle() {
		if (bucketAdapter == null || getActivity() == null) {
			return;
		}
		String bucketName = currentBucket != null ? currentBucket.getName() : null;
		if ("2345Pictures".equals(bucketName)) {
			bucketName = "示例应用";
		} else if ("2345Screenshot".equals(bucketName)) {
			bucketName = "涂鸦截图";
		} 
		if (TextUtils.isEmpty(bucketName)) {
			bucketName = "文件管理";
		}
		((FileSearchPagerActivity)getActivity()).setMyTitle(bucketName + "(" + items.size() + ")", bucketAdapter.isEditMode());
	}

	/** Shows the images of the folder that the image page opened. */
	void showBucket(FileItem bucket, List<FileItem> images) {
		// addAll copies the element references into items, so the grid does not depend on the
		// caller's list object afterwards; the title is not refreshed here.
		currentBucket = bucket;
		items.clear();
		items.addAll(images);
		bucketAdapter.notifyDataSetChanged();
		updateButtons();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the adapter's background tasks immediately when the fragment is destroyed.
		bucketAdapter.executor.shutdownNow();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		if (bucketAdapter != null) {
			// In edit mode a tap toggles the row's check box and the item's selected flag
			// together, then recomputes the delete label. With 3 items selected the button reads
			// delete(3) and is enabled; with 0 it is greyed and disabled.
			if (bucketAdapter.isEditMode()) {
				CheckBox cb = (CheckBox) arg1.findViewById(R.id.download_cb);
			    if (cb != null){
				    if(cb.isChecked()){
				    	cb.setChecked(false);
						FileItem item = (FileItem) bucketAdapter.getItem(position);
						item.selected = false;
						selectAllView.setText("全选");
					}else{
						cb.setChecked(true);
						FileItem item = (FileItem) bucketAdapter.getItem(position);
						item.selected = true;
						if(bucketAdapter.isAllSelected()){
							selectAllView.setText("取消全选");
						}else{
							selectAllView.setText("全选");
						}
					}
				    int total = 0;
				    total = bucketAdapter.getSelectedCount();
					if (total <= 0 ) {
						deleteView.setText("删除");
						deleteView.setTextColor(this.getResources().getColor(R.color.textdisenable));
						deleteView.setEnabled(false);
					} else {
						deleteView.setText("删除(" + total + ")");
						deleteView.setTextColor(this.getResources().getColor(R.color.download_btn_text_color));
						deleteView.setEnabled(true);
					}
			    }
				
			} else {
				// Outside edit mode the paths of all items are passed together with the tapped
				// position, so the photo viewer can page through the whole folder starting at that
				// image.
				Context ctx = getActivity();
				Intent intent = new Intent();
				intent.setClass(ctx, PhotoViewPagerActivity.class);
				ArrayList<String> urlList = new ArrayList<String>();
				
				for (FileItem item : items) {
					urlList.add(item.path);
				}
				intent.putStringArrayListExtra("urls", urlList);
				intent.putExtra("position", position);
				ctx.startActivity(intent);
			}
		}

	}
	/**
	 * Same logic as the edit-mode branch of onItemClick; bucketAdapter must already exist.
	 */
	private void updateDeleteButton() {
		int total = 0;
	    total = bucketAdapter.getSelectedCount();
		if (total <= 0 ) {
			deleteView.setText("删除");
			deleteView.setTextColor(this.getResources().getColor(R.color.textdisenable));
			deleteView.setEnabled(false);
		} else {
			deleteView.setText("删除(" + total + ")");
			deleteView.setTextColor(this.getResources().getColor(R.color.download_btn_text_color));
			deleteView.setEnabled(true);
		}
	}
	
	/**
	 * With an empty grid, resets the bottom bar to its idle state, forces edit mode off and
	 * disables manage; otherwise it only re-enables manage. Does nothing before onCreateView has
	 * found the views.
	 */
	public void updateButtons() {
	       
        if(manageView != null){
		 if(isEmpty()){
			 deleteView.setText("删除");
			 selectAllView.setText("全选");
			 selectAllView.setVisibility(View.INVISIBLE);
			 deleteView.setVisibility(View.INVISIBLE);
			 manageView.setText("管理");
			 if(bucketAdapter != null){
				 bucketAdapter.setEditMode(false);
			 }
			 manageView.setTextColor(this.getResources().getColor(R.color.textdisenable));
			 manageView.setEnabled(false);
		 }else{
			 manageView.setTextColor(this.getResources().getColor(R.color.download_btn_text_color));
			 manageView.setEnabled(true);
		 }
        }
	}
	
	/**
	 * Also true when the adapter has not been created yet.
	 */
	public boolean isEmpty() {
		return bucketAdapter == null || bucketAdapter.getCount() <= 0;
	}
	
	// Blocks the manage button for a short moment so taps on the other buttons don't reach it
	private void disableManageTemporarily() {
		// Acts only while manage is enabled, so repeated touches don't queue extra re-enables. If
		// the grid is empty, manage stays disabled.
		if (manageView.isEnabled()) {
			manageView.setEnabled(false);
			if (!isEmpty()) {
				// A Handler created without a looper binds to the current thread, here the UI
				// thread that delivers touch events; 250 ms is how long manage stays blocked.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						manageView.setEnabled(true);
					}
				}, 250);
			}
		}
	}

	@Override
	public boolean handleBack() {
		if (bucketAdapter != null && bucketAdapter.isEditMode()) {
			selectAllView.setText("全选");
			selectAllView.setVisibility(View.INVISIBLE);
			deleteView.setVisibility(View.INVISIBLE);
			manageView.setText("管理");
			selectAllView
					.setClickable(false);
			deleteView
					.setClickable(false);
			bucketAdapter.deselectAll();
			updateButtons();
			bucketAdapter.animateEditMode(getActivity(),false);
			updateTitle();
			return true;
		}else {
			return false;
		}
		
	}
}
