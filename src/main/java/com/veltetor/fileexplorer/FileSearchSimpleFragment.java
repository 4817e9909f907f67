package com.veltetor.fileexplorer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetor.AppSettings;
import com.veltetor.widget.CustomDialog;
import com.browsermini.R;

import java.io.File;
import java.util.List;

/**
 * Page 1 of the file manager: the video (select_type 2), music (3) or other (5) files that the
 * files tab's scan found, opened by their type, with the manage mode to delete some.
 */
public class FileSearchSimpleFragment extends FileManagerFragment implements AdapterView.OnItemClickListener {

	private int selectType;
	private View emptyView, scanningView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		nightMode = AppSettings.getInstance().isNightMode();
		View contentView = inflater.inflate(nightMode ? R.layout.file_search_fragment_n : R.layout.file_search_fragment, container, false);
		selectType = getArguments().getInt("select_type");
		handler = new Handler();
		listView = (ListView) contentView.findViewById(R.id.listview);
		listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!adapter.isEditMode()) {
					setEditing(true);
				}
				return true;
			}
		});
		emptyView = contentView.findViewById(android.R.id.empty);
		scanningView = contentView.findViewById(R.id.scanning);
		listView.setEmptyView(scanningView);
		emptyView.setVisibility(View.GONE);
		scanningView.setVisibility(View.VISIBLE);
		selectAllButton = (TextView) contentView.findViewById(R.id.download_selectall);
		deleteButton = (TextView) contentView.findViewById(R.id.download_delete);
		manageButton = (TextView) contentView.findViewById(R.id.download_manage);
		selectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean all = adapter.isAllSelected();
				selectAllButton.setText(all ? "全选" : "取消全选");
				if (all) {
					adapter.deselectAll();
				} else {
					adapter.selectAll();
				}
				updateDeleteButton();
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CustomDialog dialog = new CustomDialog(getActivity());
				dialog.show();
				dialog.setMessage("确认删除选中的文件吗?");
				dialog.setConfirmBackground(R.drawable.btn_dialog_clearhistory);
				dialog.setConfirmText("删除");
				dialog.setConfirmColorRes(R.color.dialog_clearhistory_text_clear);
				dialog.setConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						((FileListAdapter) adapter).deleteSelectedFiles(getActivity());
						updateDeleteButton();
						updateEditButtons(true);
						updateTitle();
					}
				});
			}
		});
		manageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditing(!adapter.isEditMode());
			}
		});
		showWhenScanned.run();
		applyTheme(nightMode);
		return contentView;
	}

	/** Builds the list once the files tab has scanned this page's type; asks again every 500 ms until then. */
	private final Runnable showWhenScanned = new Runnable() {
		@Override
		public void run() {
			FileExplorerViewFragment scan = ThumbnailCache.fragment;
			boolean scanned = scan != null && (selectType == 2 ? scan.videosLoaded
					: selectType == 3 ? scan.musicLoaded : selectType == 5 && scan.othersLoaded);
			if (!scanned) {
				if (selectType == 2 || selectType == 3 || selectType == 5) {
					handler.postDelayed(this, 500);
				}
				updateEditButtons(false);
				return;
			}
			items = selectType == 2 ? scan.videoList : selectType == 3 ? scan.musicList : scan.otherList;
			adapter = new FileListAdapter(null, getActivity(), items, selectType, listView, nightMode);
			listView.setAdapter(adapter);
			listView.setEmptyView(emptyView);
			scanningView.setVisibility(View.GONE);
			updateEditButtons(true);
			updateTitle();
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		handler.removeCallbacks(showWhenScanned);
	}

	private void setEditing(boolean editing) {
		selectAllButton.setText("全选");
		selectAllButton.setVisibility(editing ? View.VISIBLE : View.INVISIBLE);
		deleteButton.setVisibility(editing ? View.VISIBLE : View.INVISIBLE);
		manageButton.setText(editing ? "完成" : "管理");
		if (editing) {
			updateDeleteButton();
		} else {
			adapter.deselectAll();
		}
		((FileListAdapter) adapter).toggleEditMode(getActivity(), editing);
		updateTitle();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileItem item = items.get(position);
		if (adapter.isEditMode()) {
			item.selected = !item.selected;
			adapter.notifyDataSetChanged();
			selectAllButton.setText(adapter.isAllSelected() ? "取消全选" : "全选");
			updateDeleteButton();
			return;
		}
		String type = selectType == 2 ? "video/*" : selectType == 3 ? "audio/*" : MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(item.name.substring(item.name.lastIndexOf('.') + 1).toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(item.path)), TextUtils.isEmpty(type) ? "*/*" : type);
		try {
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
