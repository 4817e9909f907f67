/*
 * Lists either installable packages or documents found on the device, chosen by the select_type
 * argument (0 or 4), under sticky section headers, with a manage / select-all / delete bar.
 * Results come from the scan state held in ThumbnailCache.fragment. A Timer task polls that state
 * every 2 seconds on a background thread and sends codes 100–103 to ScanHandler, which hands them,
 * on the UI thread, to handleScanMessage. That method takes the current list from the explorer
 * fragment, builds or extends the headers and adapter, then refreshes the edit buttons and title.
 * The timer stops itself once a full scan is seen and is cancelled in onDestroyView.
 */
package com.veltetor.fileexplorer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetor.AppSettings;
import com.veltetor.widget.CustomDialog;
import com.browsermini.R;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 下载和其他文件
 *
 */
public class FileSearchFragment extends FileManagerFragment implements AdapterView.OnItemClickListener{

	/**
	 * Headers shared with the adapter; each start is the list index where its section begins.
	 * Codes 101 and 103 append to this same list, so an existing adapter sees the new header after
	 * notifyDataSetChanged.
	 */
	private List<SectionHeader> sectionHeaders;
	/**
	 * Gate for building the adapter from a partial scan result (codes 100 and 102); it starts
	 * false.
	 */
	private boolean loaded = false;
	/**
	 * 0 selects packages and 4 selects documents. Read from the arguments, and also read by
	 * ScanPollTask on the timer thread.
	 */
	private int selectType;
	private View emptyView, scanningView;
	/**
	 * Created in onCreateView and cancelled in onDestroyView; ScanPollTask also cancels itself
	 * once a full scan is reported.
	 */
	private Timer scanTimer;


	/**
	 * Runs on the UI thread for each polled code. Partial codes (100, 102) only show the scanning
	 * view while loaded is false. Full codes (101, 103) switch back to the normal empty view, then
	 * either append the second header to the existing adapter or build a new adapter with both
	 * headers.
	 */
	private void handleScanMessage(int what) {
		switch (what) {
			case 100:	//扫描下载内文档完毕
				if (loaded) {
					// items points at the explorer's own list, not a copy, so the adapter shows
					// whatever that list holds.
					items = ThumbnailCache.fragment.documentList;
					SectionHeader header = new SectionHeader();
					header.start = 0;
					header.title = "示例应用下载文档";
					sectionHeaders = new ArrayList<SectionHeader>();
					sectionHeaders.add(header);
					adapter = new FileSearchAdapter(null, getActivity(), items, sectionHeaders, 4, listView, nightMode);
					listView.setOnItemClickListener(this);
		            listView.setAdapter(adapter);
					loaded = true;
				} else {
					// While loaded is false, the empty view is swapped for the scanning indicator,
					// so the user sees progress instead of an empty message.
					if (scanningView != null && emptyView != null) {
						listView.setEmptyView(scanningView);
						emptyView.setVisibility(View.GONE);
						scanningView.setVisibility(View.VISIBLE);
					}
				}
				break;

			case 101:	//扫描全部文档完毕
				items = ThumbnailCache.fragment.documentList;
				if (scanningView != null && emptyView != null) {
					listView.setEmptyView(emptyView);
					scanningView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				if (adapter != null) {
					SectionHeader header = new SectionHeader();
					// The second section starts one past documentCount: with 5 download documents,
					// documentCount + 1 gives a start of 6.
					header.start = ThumbnailCache.fragment.documentCount + 1;
					header.title = "手机内其他文档";
					// If an adapter already exists, only the second header is appended to
					// `sectionHeaders`. This relies on `sectionHeaders` having been created when
					// that adapter was built.
					sectionHeaders.add(header);
					adapter.notifyDataSetChanged();
				} else {
					SectionHeader header = new SectionHeader();
					header.start = 0;
					header.title = "示例应用下载文档";
					sectionHeaders = new ArrayList<SectionHeader>();
					sectionHeaders.add(header);
					SectionHeader otherHeader = new SectionHeader();
					otherHeader.start = ThumbnailCache.fragment.documentCount + 1;
					otherHeader.title = "手机内其他文档";
					sectionHeaders.add(otherHeader);
					// The 4 passed here is the same code as selectType for documents; the package
					// branches pass 0.
					adapter = new FileSearchAdapter(null, getActivity(), items, sectionHeaders, 4, listView, nightMode);
					listView.setOnItemClickListener(this);
		            listView.setAdapter(adapter);
				}
				break;

			case 102:	//扫描下载内安装包完毕
				if (loaded) {
					items = ThumbnailCache.fragment.packageList;
					SectionHeader header = new SectionHeader();
					header.start = 0;
					header.title = "示例应用下载安装包";
					sectionHeaders = new ArrayList<SectionHeader>();
					sectionHeaders.add(header);
					adapter = new FileSearchAdapter(null, getActivity(), items, sectionHeaders, 0, listView, nightMode);
					listView.setOnItemClickListener(this);
		            listView.setAdapter(adapter);
					loaded = true;
				} else {
					if (scanningView != null && emptyView != null) {
						listView.setEmptyView(scanningView);
						emptyView.setVisibility(View.GONE);
						scanningView.setVisibility(View.VISIBLE);
					}
				}
				break;

			case 103:	//扫描全部安装包完毕
				items = ThumbnailCache.fragment.packageList;
				if (scanningView != null && emptyView != null) {
					listView.setEmptyView(emptyView);
					scanningView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				if (adapter != null) {
					SectionHeader header = new SectionHeader();
					// Same layout as the document case, keyed on partPackageCount: with 3 packages
					// in downloads, the second header starts at 4.
					header.start = ThumbnailCache.fragment.partPackageCount + 1;
					header.title = "手机内其他安装包";
					sectionHeaders.add(header);
					adapter.notifyDataSetChanged();
				} else {
					SectionHeader header = new SectionHeader();
					header.start = 0;
					header.title = "示例应用下载安装包";
					sectionHeaders = new ArrayList<SectionHeader>();
					sectionHeaders.add(header);
					SectionHeader otherHeader = new SectionHeader();
					otherHeader.start = ThumbnailCache.fragment.partPackageCount + 1;
					otherHeader.title = "手机内其他安装包";
					sectionHeaders.add(otherHeader);
					adapter = new FileSearchAdapter(null, getActivity(), items, sectionHeaders, 0, listView, nightMode);
					listView.setOnItemClickListener(this);
		            listView.setAdapter(adapter);
				}
				break;
			default:
				break;
		}
		// Runs for every code, unknown ones included, so the bar and the title count follow the
		// latest list.
		updateEditButtons(true);
        updateTitle();
	}

	/**
	 * Static with a weak reference, so pending messages don't keep a destroyed fragment alive; a
	 * message arriving after the fragment is collected is dropped.
	 */
	private static class ScanHandler extends Handler {
		private final WeakReference<FileSearchFragment> fragmentRef;

		private ScanHandler(FileSearchFragment fragment) {
			fragmentRef = new WeakReference<FileSearchFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (fragmentRef.get() != null) {
				fragmentRef.get().handleScanMessage(what);
			}
		}
	}

	// Polls the scan state of the explorer and reports progress to the fragment's handler
	private static class ScanPollTask extends TimerTask {

		/**
		 * Weak so the timer thread does not hold on to the fragment.
		 */
		private WeakReference<FileSearchFragment> fragmentRef;

		ScanPollTask(FileSearchFragment fragment) {
			fragmentRef = new WeakReference<FileSearchFragment>(fragment);
		}

		@Override
		public void run() {
			// Runs on the Timer thread every 2 s. It only reads the explorer's load flags and
			// sends codes, leaving all view work to the handler; a null explorer means nothing is
			// sent on that tick.
			FileExplorerViewFragment f = ThumbnailCache.fragment;
			if (fragmentRef == null || fragmentRef.get() == null) {
				return;
			}
			switch (fragmentRef.get().selectType) {
				case 0:
					if (f != null) {
						// A full scan takes precedence over a partial one: code 103 is sent and
						// the task cancels itself, so later ticks stop. While only the partial
						// flag is set, 102 is sent again on every tick.
						if (f.allPackagesLoaded) {
							fragmentRef.get().handler.sendEmptyMessage(103);
							cancel();
						} else if (f.partPackagesLoaded){
							fragmentRef.get().handler.sendEmptyMessage(102);
						}
					}
					break;
				case 4:
					if (f != null) {
						if (f.documentsLoaded) {
							fragmentRef.get().handler.sendEmptyMessage(101);
							cancel();
						} else if (f.partDocumentsLoaded){
							fragmentRef.get().handler.sendEmptyMessage(100);
						}
					}
					break;
				// Other select types send nothing, so the timer keeps polling until the view is
				// destroyed.
				default:
					break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		View contentView;
		// Night mode picks the layout here and is kept in the field for the colours chosen later.
		nightMode = AppSettings.getInstance().isNightMode();
		if(nightMode){
			contentView= inflater.inflate(R.layout.file_search_fragment_n, container, false);
		}else{
			contentView= inflater.inflate(R.layout.file_search_fragment, container, false);
		}
		// A missing select_type key yields 0, the package list.
		selectType = getArguments().getInt("select_type");
		// Created on the UI thread, so scan codes sent from the timer thread are handled there.
		handler = new ScanHandler(FileSearchFragment.this);
		listView = (StickyListHeadersListView) contentView.findViewById(R.id.listview);
		// Blocking descendant focus keeps row children such as the check box from taking clicks
		// away from the list's item click listener.
		listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        listView.setOnItemClickListener(this);
        scanningView = contentView.findViewById(R.id.scanning);
        emptyView = contentView.findViewById(android.R.id.empty);
        listView.setEmptyView(emptyView);

		// A long press enters edit mode like the manage button, but only when edit mode is not
		// already on; it consumes the press either way.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!adapter.isExpanded()) {
                    selectAllButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    manageButton.setText("完成");
                    selectAllButton.setClickable(true);
                    deleteButton.setClickable(true);
                    updateDeleteButton();
                    ((FileSearchAdapter)adapter).animateVisibleItems(getActivity(), true);
                    updateTitle();
                }
                return true;
            }
        });



		selectAllButton = (TextView) contentView.findViewById(R.id.download_selectall);
		deleteButton = (TextView) contentView.findViewById(R.id.download_delete);
		manageButton = (TextView) contentView.findViewById(R.id.download_manage);
		manageButton.setTextColor(this.getResources().getColor(R.color.textdisenable));
		manageButton.setEnabled(false);
		// The touch listeners return false so clicks still fire; they only block manage briefly.
		selectAllButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				disableClickTemporarily();
				return false;
			}
		});

		deleteButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				disableClickTemporarily();
				return false;
			}
		});

		selectAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(adapter != null){
					if (adapter.isAllSelected()) {
						selectAllButton.setText("全选");
						adapter.deselectAll();
					} else {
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
				if (getActivity() == null) {
					return;
				}
				// Files are removed only from the dialog's confirm button. deleteSelectedFiles
				// does the deletion, then the bar, title and list are refreshed.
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
				    	if (adapter != null) {
						    ((FileSearchAdapter)adapter).deleteSelectedFiles(getActivity());
							updateDeleteButton();
                            updateEditButtons(true);
							updateTitle();
							adapter.notifyDataSetChanged();
						}
				    }
			    });
			}
		});

		manageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSelectMode();
			}
		});

		scanTimer = new Timer();
		// The first poll runs at once, then one every 2000 ms until the task cancels itself or
		// onDestroyView cancels the timer.
		scanTimer.schedule(new ScanPollTask(FileSearchFragment.this), 0, 2000);

	    applyTheme(nightMode);
		return contentView;
	}

    /**
     * Here `isExpanded()` is used as the edit-mode flag. When it is on, the buttons and selection
     * are reset.
     */
    private void toggleSelectMode() {
        disableClickTemporarily();
        if(adapter != null){
            if (adapter.isExpanded()) {
                selectAllButton.setText("全选");
                selectAllButton.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.INVISIBLE);
                manageButton.setText("管理");
                selectAllButton
                        .setClickable(false);
                deleteButton
                        .setClickable(false);
                adapter.deselectAll();
                updateEditButtons(false);
                // Posted so the exit animation and title update run in a later pass of the UI
                // thread, after this click handler has returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((FileSearchAdapter)adapter).animateVisibleItems(getActivity(), false);
                        updateTitle();
                    }
                });

            } else {
                selectAllButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                manageButton.setText("完成");
                selectAllButton.setClickable(true);
                deleteButton.setClickable(true);
                updateDeleteButton();
                ((FileSearchAdapter)adapter).animateVisibleItems(getActivity(), true);
                updateTitle();
            }
        }
    }


    @Override
    public boolean isAdapterEmpty() {
        return adapter == null || adapter.getCount() <= 0;
    }

    @Override
    public void onDestroyView() {
        // Stops polling together with the view, so no more scan codes are sent once the list and
        // buttons are gone.
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        super.onDestroyView();
    }

    @Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		if (adapter != null) {
			// Same toggle as in the image grid, with night-mode colours for the delete label: 0
			// selected greys out and disables it, while 2 selected shows delete(2).
			if (adapter.isExpanded()) {
				CheckBox cb = (CheckBox) arg1.findViewById(R.id.download_cb);
			    if (cb != null){
				    if(cb.isChecked()){
				    	cb.setChecked(false);
						FileItem item = (FileItem) adapter.getItem(position);
						item.selected = false;
						selectAllButton.setText("全选");
					}else{
						cb.setChecked(true);
						FileItem item = (FileItem) adapter.getItem(position);
						item.selected = true;
						if(adapter.isAllSelected()){
							selectAllButton.setText("取消全选");
						}else{
							selectAllButton.setText("全选");
						}
					}
				    int total = 0;
				    total = adapter.getSelectedCount();
					if (total <= 0 ) {
						deleteButton.setText("删除");
						if(nightMode){
							deleteButton.setTextColor(this.getResources().getColor(R.color.download_bottom_bar_dis_n));
						}else{
							deleteButton.setTextColor(this.getResources().getColor(R.color.textdisenable));
						}
						deleteButton.setEnabled(false);
					} else {
						deleteButton.setText("删除(" + total + ")");
						if(nightMode){
							deleteButton.setTextColor(this.getResources().getColor(R.color.download_btn_text_n));
						}else{
							deleteButton.setTextColor(this.getResources().getColor(R.color.download_btn_text_color));
						}

						deleteButton.setEnabled(true);
					}
			    }
			} else {
				// Outside edit mode the item is looked up in items by position, so positions must
				// match the adapter's order. Packages open with the package-archive MIME type.
				if (selectType == 0) {
					FileItem item = items.get(position);
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(item.path)), "application/vnd.android.package-archive");
					startActivity(intent);
				} else if (selectType == 4) {
					FileItem fileItem = items.get(position);
					String filename = fileItem.name.toLowerCase();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The MIME type is chosen from the lower-cased extension, and a name with none
					// of these endings gets no data. An exception from startActivity is reported
					// as a toast.
					if (filename.endsWith(".txt") || filename.endsWith(".csv")) {
						intent.setDataAndType(Uri.fromFile(new File(fileItem.path)), "text/plain");
					} else if (filename.endsWith(".doc") || filename.endsWith(".docx")) {
						intent.setDataAndType(Uri.fromFile(new File(fileItem.path)), "application/msword");
					} else if (filename.endsWith(".ppt") || filename.endsWith(".pptx")) {
						intent.setDataAndType(Uri.fromFile(new File(fileItem.path)), "application/vnd.ms-powerpoint");
					} else if (filename.endsWith(".xls") || filename.endsWith(".xlsx")) {
						intent.setDataAndType(Uri.fromFile(new File(fileItem.path)), "application/vnd.ms-excel");
					}  else if (filename.endsWith(".ppt")) {
						intent.setDataAndType(Uri.fromFile(new File(fileItem.path)), "application/vnd.ms-powerpoint");
					}

					if (intent != null) {
						try{
							startActivity(intent);
						}
						catch(Exception e){
							Toast.makeText(getActivity(), "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	// Blocks the manage button for a short moment so taps on the other buttons don't reach it
	private void disableClickTemporarily() {
		// Acts only while manage is enabled; with an empty list, manage stays disabled after the
		// touch.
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

}
