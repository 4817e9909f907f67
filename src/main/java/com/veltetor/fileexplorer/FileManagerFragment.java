/*
 * Holds the button, list and theme logic shared by file list screens inside
 * FileSearchPagerActivity. The adapter, items, buttons, handler and listView fields are left for
 * the code that builds the screen to assign; these methods only read them. Edit mode is tracked by
 * the adapter, and the delete, select-all and manage buttons are updated from it. The physical
 * back key leaves edit mode first and is only passed on when the adapter is not in edit mode.
 */
package com.veltetor.fileexplorer;

import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.browsermini.R;

import java.util.List;

public class FileManagerFragment extends Fragment implements
		FileSearchPagerActivity.BackHandler {

	protected boolean nightMode;

	protected BaseFileAdapter adapter;
	protected List<FileItem> items;
	protected TextView selectAllButton;
	protected TextView deleteButton;
	protected TextView manageButton;

	protected Handler handler;
	protected ListView listView;

	/**
	 * 白天黑夜主题切换
	 */
	public void applyTheme(Boolean isNightMode){
		if(isNightMode){
			if(selectAllButton!=null) {
				selectAllButton.setBackgroundResource(R.drawable.download_btn_selector_n);
				selectAllButton.setTextColor(getResources().getColor(R.color.download_btn_text_n));
			}
			if(deleteButton!=null) {
				deleteButton.setBackgroundResource(R.drawable.download_btn_selector_n);
				deleteButton.setTextColor(getResources().getColor(R.color.download_btn_text_n));
			}
			if(manageButton!=null) {
				manageButton.setBackgroundResource(R.drawable.download_btn_selector_n);
				manageButton.setTextColor(getResources().getColor(R.color.download_btn_text_n));
			}

			TextView absTitle = (TextView) getActivity().findViewById(R.id.abs_title);//顶部标题
			if(absTitle != null){
				absTitle.setTextColor(Color.parseColor("#9fabd6"));
			}

			ImageView absView = (ImageView) getActivity().findViewById(R.id.abs_back_img);//顶部返回键
			if(absView != null) {
				absView.setBackgroundResource(R.drawable.ico_back_l_n);
			}

			if(listView != null){
				listView.setBackgroundColor(Color.parseColor("#1D1E30"));
				listView.setSelector(R.drawable.download_select_item_bg_n);
				listView.setDivider(getResources().getDrawable(R.color.cardmanage_list_divider_color_n));
				listView.setDividerHeight(1);
			}
		}
	}


	/**
	 * Shows the selected count in the label, for example 3 selected gives the label with "(3)".
	 * With 0 or fewer selected, the button is disabled and gets the dimmed color for the current
	 * theme.
	 */
	public void updateDeleteButton() {
		int count = adapter.getSelectedCount();
		if (count <= 0) {
			deleteButton.setText("删除");
			if(nightMode){
				deleteButton.setTextColor(this.getResources().getColor(
						R.color.download_bottom_bar_dis_n));
			}else{
				deleteButton.setTextColor(this.getResources().getColor(
						R.color.textdisenable));
			}
			deleteButton.setEnabled(false);
		} else {
			deleteButton.setText("删除(" + count + ")");
			if(nightMode){
				deleteButton.setTextColor(this.getResources().getColor(
						R.color.download_btn_text_n));
			}else{
				deleteButton.setTextColor(this.getResources().getColor(
						R.color.download_btn_text_color));
			}
			deleteButton.setEnabled(true);
		}
	}

	// 物理返回键时判断是否在编辑模式
	@Override
	public boolean handleBack() {
		// Returning true consumes the back press; false leaves it to the activity.
		if (adapter != null && adapter.isEditMode()) {
			// 返回键时退出编辑模式，切换回来
			selectAllButton.setText("全选");
			selectAllButton.setVisibility(View.INVISIBLE);
			deleteButton.setVisibility(View.INVISIBLE);
			manageButton.setText("管理");
			selectAllButton.setClickable(false);
			deleteButton.setClickable(false);
			// Buttons and selection are reset right away, while the per-adapter edit-mode call and
			// the title update are posted to the handler, so handler must be set before back is
			// pressed in edit mode.
			adapter.clearSelection();
			updateEditButtons(true);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A FileListAdapter gets toggleEditMode and a FileSearchAdapter gets
					// animateVisibleItems; any other adapter type only gets the title update.
					if (adapter instanceof FileListAdapter) {
						((FileListAdapter) adapter).toggleEditMode(getActivity(),
								false);
					} else if (adapter instanceof FileSearchAdapter) {
						((FileSearchAdapter) adapter).animateVisibleItems(getActivity(), false);
					}
					updateTitle();
				}
			});
			return true;
		} else {
			return false;
		}
	}

	/**
	 * isEnable can only turn the manage button on: when the adapter has items and isEnable is
	 * false, the button's enabled state is left as it is.
	 */
	protected void updateEditButtons(boolean isEnable) {
		try {

			// getResources needs the fragment to be attached, so nothing runs before the views
			// exist or after detaching.
			if (manageButton == null || !isAdded()) {
				return;
			}
			// An empty or missing adapter forces edit mode off and disables the manage button.
			if (isAdapterEmpty()) {
				deleteButton.setText("删除");
				selectAllButton.setText("全选");
				selectAllButton.setVisibility(View.INVISIBLE);
				deleteButton.setVisibility(View.INVISIBLE);
				manageButton.setText("管理");
				if (adapter != null) {
					adapter.setEditMode(false);
				}
				if(nightMode){
					manageButton.setTextColor(this.getResources().getColor(
							R.color.download_bottom_bar_dis_n));
				}else{
					manageButton.setTextColor(this.getResources().getColor(
							R.color.textdisenable));
				}
				manageButton.setEnabled(false);
			} else {
				if(nightMode){
					manageButton.setTextColor(this.getResources().getColor(
							R.color.download_btn_text_n));
				}else{
					manageButton.setTextColor(this.getResources().getColor(
							R.color.download_btn_text_color));
				}
				if (isEnable){
					manageButton.setEnabled(true);
				}
			}
		} catch (final Exception e) {
			// Any exception is printed and swallowed, so a failure here never reaches the caller.
			e.printStackTrace();
		}
	}

	public boolean isAdapterEmpty() {
		return adapter == null || adapter.getCount() <= 0;
	}

	protected void updateTitle() {
		// items must be non-null by now, and the host activity must be a FileSearchPagerActivity,
		// because of the cast below.
		if (adapter == null || getActivity() == null)
			return;

		((FileSearchPagerActivity) getActivity()).setMyTitle(items.size(),
				adapter.isEditMode());
	}

}
