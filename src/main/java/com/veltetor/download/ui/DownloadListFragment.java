/*
 * Shows every download row from the download content provider as a list, and lets the user pause,
 * resume, open, retry, rename and delete those downloads. onCreate builds the DownloadManager,
 * onCreateView inflates the day or night layout and wires the bottom bar, and onActivityCreated
 * starts the loader. Each load reaches bindCursor, which wraps the cursor, caches its column
 * indices and hands it to the adapter, so every tap handler depends on a load having finished
 * first. A manage mode with select-all and batch delete is shared between the adapter, the
 * bottom-bar views and the host DownLoadPagerActivity. Long-press actions come back through the
 * DownloadPopupMenu callbacks.
 */
package com.veltetor.download.ui;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Selection;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetor.AppSettings;
import com.veltetor.downloadprovider.downloads.DownloadContract;
import com.veltetor.downloadprovider.downloads.DownloadManager;
import com.veltetor.downloadprovider.downloads.DownloadUtils;
import com.veltetor.util.DisplayUtils;
import com.veltetor.util.ThemeUtils;
import com.veltetor.fileexplorer.FileSearchPagerActivity;
import com.veltetor.http.NetworkUtils;
import com.veltetor.widget.CustomDialog;
import com.veltetor.widget.CustomToast;
import com.browsermini.R;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * As the popup menu's DownloadActionListener it receives the onRetry, onRename, onDelete and
 * onOpenFolder callbacks. As the pager's BackHandler it gets first chance at the back key through
 * handleBack.
 */
public class DownloadListFragment extends Fragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DownloadPopupMenu.DownloadActionListener, FileSearchPagerActivity.BackHandler {

    // UI
    private DownloadPopupMenu popupMenu;
    private View emptyView;
    /**
     * Hidden while manage mode is on and shown again when it ends. Its text comes only from
     * setAvailableSpace.
     */
    private TextView diskSpaceView;// 缓存管理中的剩余空间
    private TextView selectAllView;
    private TextView deleteView;
    private TextView manageView;
    /**
     * Created on the first load in updateAdapter and null until then, which is why nearly every
     * handler checks it first.
     */
    public DownloadCursorAdapter adapter;

    // Manager
    private DownloadManager downloadManager;
    /**
     * Assigned only in onCreate, so the layout and colour choices stay fixed for this fragment
     * instance.
     */
    private boolean nightMode;
    private View rootView;
    private ListView listView;
    /**
     * Created only in the night branch of onCreateView, so it stays null in day mode.
     */
    private View overlayView;// 夜间模式下的遮罩层
    /**
     * First visible row, saved just before each reload so the list does not jump back to the top.
     */
    private int scrollPosition = 0;
    /**
     * Static, so the flag is shared by every instance of this fragment; onRename resets it to true
     * for each new dialog.
     */
    private static boolean selectNameOnFirstClick = true;
    /**
     * Set by pauseDownload and resumeDownload and cleared by a Handler post 200 ms later. Because
     * both methods share it, a resume tapped within 200 ms of a pause is dropped.
     */
    private boolean actionLocked = false; // 防止快速连续点击暂停/继续

    // Database columns
    private int statusIndex;
    /**
     * These indices are resolved in bindCursor with getColumnIndexOrThrow, so a missing column
     * throws there. Until the first load they keep Java's default of 0.
     */
    private int idIndex;
    private int localUriIndex;
    private int totalBytesIndex;
    private int titleIndex;
    private int uriIndex;
    private int mimeTypeIndex;
    private int reasonIndex;

    @Override
    public void onLoadFinished(Loader loader, Object object) {
        // The class implements the raw LoaderCallbacks type, so the loader and result arrive
        // untyped and are cast here.
        bindCursor((Loader<Cursor>) loader, (Cursor) object);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This manager serves pause, resume, restart and rename. redownload builds a separate one
        // of its own.
        downloadManager = new DownloadManager(getActivity().getContentResolver(), getActivity().getPackageName());
        downloadManager.setAccessAllDownloads(true);
        nightMode = AppSettings.getInstance().isNightMode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is removed only when it has a parent, because WindowManager.removeView throws
        // for a view that was never added.
        if (overlayView != null && overlayView.getParent() != null) {
            getActivity().getWindowManager().removeView(overlayView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The overlay view only exists in night mode. applyTheme passes it to ThemeUtils.applyNightMask.
        if (nightMode) {
            // Night mode inflates a separate layout and also creates the overlay that applyTheme
            // later passes to the mask helper.
            rootView = inflater.inflate(R.layout.download_list_n, null);
            overlayView = new View(getActivity());
        } else {
            rootView = inflater.inflate(R.layout.download_list, null);
        }
        // The framework ids let listView.setEmptyView show the empty layout whenever the adapter
        // has no rows.
        listView = (ListView) rootView.findViewById(android.R.id.list);
        emptyView = rootView.findViewById(android.R.id.empty);
        diskSpaceView = (TextView) rootView.findViewById(R.id.download_disk_show);
        // Not every layout may contain this view, so it is null-checked here and everywhere else
        // it is used.
        if (diskSpaceView != null) {
            diskSpaceView.setVisibility(View.VISIBLE);
        }
        // 底部栏
        selectAllView = (TextView) rootView.findViewById(R.id.download_selectall);
        deleteView = (TextView) rootView.findViewById(R.id.download_delete);
        manageView = (TextView) rootView.findViewById(R.id.download_manage);

        // Touching select-all or delete briefly disables the manage button so it cannot be toggled
        // mid-gesture. Returning false keeps the normal click handling.
        selectAllView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                throttleManageButton();
                return false;
            }
        });

        deleteView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                throttleManageButton();
                return false;
            }
        });

        // 全选
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The label and selection flip together. If every row is selected, the tap clears
                // all; otherwise it selects all. refreshBottomBar then recomputes the delete label
                // from the new count.
                if (adapter != null) {
                    // 全选

                    if (!adapter.isAllSelected()) {

                        selectAllView.setText("取消全选");
                        adapter.selectAll();

                    } else {
                        // 全不选
                        selectAllView.setText("全选");
                        adapter.deselectAll();
                    }

                    refreshBottomBar();
                    updateTitle();

                }
            }
        });

        // 删除
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {

                // The click may arrive after the fragment has been detached, and the dialog needs
                // an activity.
                if (getActivity() == null) {
                    return;
                }
                final CustomDialog deleteDialog = new CustomDialog(getActivity(), R.layout.dialog_delall_download);
                deleteDialog.show();
                deleteDialog.setTitle("删除提示");
                deleteDialog.setMessage("确认删除选中的任务？");
                deleteDialog.setConfirmBackground(R.drawable.btn_dialog_clearhistory);
                deleteDialog.setConfirmText("删除");
                deleteDialog.setConfirmColorRes(R.color.dialog_clearhistory_text_clear);

                // The checkbox is read only when confirm is pressed, so toggling it before then
                // decides whether source files are removed with the tasks.
                final CheckBox deleteFileBox = (CheckBox) deleteDialog.findViewById(R.id.deleteFileCheckBox);
                deleteFileBox.setText("同时删除源文件");
                deleteDialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                        // After the batch delete the bar, title and list are refreshed.
                        // refreshManageButton runs even without an adapter, and it leaves manage
                        // mode and disables the button if the list is now empty.
                        if (null != adapter) {
                            adapter.deleteSelected(getActivity(), deleteFileBox.isChecked());
                            refreshBottomBar();
                            updateTitle();
                            adapter.notifyDataSetChanged();
                        }
                        refreshManageButton();
                    }
                });
            }
        });

        // 管理
        manageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                throttleManageButton();

                if (adapter != null) {
                    // The button toggles the mode. Entering shows select-all and delete, relabels
                    // the button, hides the disk-space text and switches the adapter rows into
                    // checkbox mode.
                    if (adapter.isManageMode()) {
                        exitManageMode();
                    } else {

                        selectAllView.setVisibility(View.VISIBLE);
                        deleteView.setVisibility(View.VISIBLE);
                        manageView.setText("完成");
                        selectAllView.setClickable(true);
                        deleteView.setClickable(true);
                        if (diskSpaceView != null) {
                            diskSpaceView.setVisibility(View.GONE);
                        }

                        refreshBottomBar();
                        adapter.updateManageMode(getActivity(), true);
                    }

                    updateTitle();
                    // The cast assumes the host activity is DownLoadPagerActivity; any other host
                    // would throw ClassCastException here.
                    if (getActivity() != null) {
                        ((DownLoadPagerActivity) getActivity()).setFileManageText(adapter.isManageMode());
                    }
                }
            }
        });

        // The popup reports actions back to this fragment. Its touchListener is attached to the
        // list in updateAdapter, before showAtTouch is used.
        popupMenu = new DownloadPopupMenu(getActivity(), this);

        // Runs after every view has been looked up, so applyTheme's null checks find the real
        // views.
        applyTheme(nightMode);

        return rootView;
    }

    /**
     * Expects a non-null adapter. With 3 rows selected the delete button reads with a "(3)" suffix
     * and is enabled. With 0 it drops the count, takes the dimmed colour for the current mode and
     * is disabled.
     */
    private void refreshBottomBar() {
        // 底部栏状态
        int selectCount = adapter.getSelectedCount();
        if (selectCount <= 0) {
            selectAllView.setText("全选");
            deleteView.setText("删除");
            if (nightMode) {
                deleteView.setTextColor(getResources().getColor(
                        R.color.download_bottom_bar_dis_n));
            } else {
                deleteView.setTextColor(getResources().getColor(
                        R.color.textdisenable));
            }
            deleteView.setEnabled(false);
        } else {
            deleteView.setText("删除(" + selectCount + ")");
            if (nightMode) {
                deleteView.setTextColor(getResources().getColor(
                        R.color.download_btn_text_n));
            } else {
                deleteView.setTextColor(getResources().getColor(
                        R.color.download_btn_text_color));
            }
            deleteView.setEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is registered on the activity's LoaderManager with this fragment as
        // callbacks. Its results arrive in onLoadFinished.
        getActivity().getSupportLoaderManager().initLoader(0, null, this);
        listView.setEmptyView(emptyView);
    }

    // 文件管理时反馈可用空间
    public void setAvailableSpace(String text) {
        // An empty or null text leaves the previous value in place.
        if (diskSpaceView != null && !TextUtils.isEmpty(text)) {
            diskSpaceView.setText("可用容量" + text);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In manage mode a tap flips the row's checkbox, and the adapter records the new state by
        // list position.
        if (adapter != null) {
            // 编辑模式
            if (adapter.isManageMode()) {
                // 切换选中状态
                CheckBox itemCheck = (CheckBox) view.findViewById(R.id.download_cb);
                if (itemCheck != null) {
                    if (itemCheck.isChecked()) {
                        itemCheck.setChecked(false);
                    } else {
                        itemCheck.setChecked(true);
                    }
                    adapter.setItemChecked(position, itemCheck.isChecked());
                    // 全选文本状态
                    if (!adapter.isAllSelected()) {
                        selectAllView.setText("全选");
                    } else {
                        selectAllView.setText("取消全选");
                    }
                    // This mirrors refreshBottomBar's delete-button rules, applied after a single
                    // row changes.
                    int selectCount = adapter.getSelectedCount();
                    if (selectCount <= 0) {
                        deleteView.setText("删除");
                        if (nightMode) {
                            deleteView.setTextColor(getResources().getColor(
                                    R.color.download_bottom_bar_dis_n));
                        } else {
                            deleteView.setTextColor(getResources().getColor(
                                    R.color.textdisenable));
                        }
                        deleteView.setEnabled(false);
                    } else {
                        deleteView.setText("删除(" + selectCount + ")");
                        if (nightMode) {
                            deleteView.setTextColor(getResources().getColor(
                                    R.color.download_btn_text_n));
                        } else {
                            deleteView.setTextColor(getResources().getColor(
                                    R.color.download_btn_text_color));
                        }
                        deleteView.setEnabled(true);
                    }
                }
            } else {

                // Outside manage mode the cursor is moved to the tapped row so handleItemAction
                // can read that row through the cached indices.
                Cursor item = (Cursor) adapter.getItem(position);
                if (item != null && item.moveToPosition(position)) {
                    handleItemAction(item);
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long press is ignored in manage mode. The method returns true in every case, so no
        // ordinary click follows.
        if (adapter != null && !adapter.isManageMode()) {
            Cursor item = (Cursor) adapter.getItem(position);

            if (item != null && item.moveToPosition(position)) {
                // 8: 已下载完成
                if (8 == item.getInt(statusIndex)) {
                    // Downloaded and in-progress rows get different menu variants, chosen by the
                    // row's status.
                    popupMenu.configure(DownloadPopupMenu.STATE_DOWNLOADED, getActivity(), nightMode);
                } else {
                    popupMenu.configure(DownloadPopupMenu.STATE_DOWNLOADING, getActivity(), nightMode);
                }
                TextView titleView = (TextView) parent.findViewById(R.id.download_title);
                if (titleView != null) {
                    // The row's size, id, title, source uri, local uri and mime type are handed to
                    // the popup, which returns them through the action callbacks.
                    popupMenu.handleAction(item.getInt(totalBytesIndex), item.getInt(idIndex), item.getString(titleIndex), item.getString(uriIndex), item.getString(localUriIndex), item.getString(mimeTypeIndex));
                }
            }
            popupMenu.showAtTouch(listView);
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }


    // 更新adapter
    private void updateAdapter(Cursor cursor) {
        // When DisplayUtils asks for it, the cursor is wrapped in SortedDownloadCursor keyed on
        // status and lastmod. Otherwise the loader's ORDER BY alone sets the row order.
        if (DisplayUtils.needsSortedCursor()) {

            SortedDownloadCursor sortDownloadCursor = new SortedDownloadCursor(cursor, "status", "lastmod");
            // The adapter is created once. Later loads only swap its cursor, so selection and
            // manage state held in the adapter outlive reloads.
            if (adapter == null) {
                adapter = new DownloadCursorAdapter(null, getActivity(), sortDownloadCursor, listView, nightMode);
            } else {
                adapter.changeCursor(sortDownloadCursor);
            }
        } else {
            if (adapter == null) {
                adapter = new DownloadCursorAdapter(null, getActivity(), cursor, listView, nightMode);
            } else {
                adapter.changeCursor(cursor);
            }
        }

        // These listeners are reattached and setAdapter is called on every load. bindCursor
        // restores the saved scroll position afterwards.
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnTouchListener(popupMenu.touchListener);
        listView.setAdapter(adapter);
    }

    // 更新编辑按钮状态
    private void refreshManageButton() {
        // Both the getResources calls and the activity cast need the fragment to be attached. Any
        // exception in this block is printed and swallowed.
        if (isAdded()) {
            try {
                // An empty list forces manage mode off, hides select-all and delete, and disables
                // and dims the manage button.
                if (isListEmpty()) {
                    deleteView.setText("删除");
                    selectAllView.setText("全选");
                    selectAllView.setVisibility(View.INVISIBLE);
                    deleteView.setVisibility(View.INVISIBLE);
                    manageView.setText("管理");
                    if (adapter != null) {
                        adapter.setManageMode(false);
                    }
                    if (nightMode) {
                        manageView.setTextColor(getResources().getColor(
                                R.color.download_bottom_bar_dis_n));
                    } else {
                        manageView.setTextColor(getResources().getColor(
                                R.color.textdisenable));
                    }
                    manageView.setEnabled(false);

                    if (getActivity() != null) {
                        ((DownLoadPagerActivity) getActivity()).setFileManageText(adapter.isManageMode());
                    }
                } else {
                    // A non-empty list re-enables the manage button with the normal colour for the
                    // current mode.
                    if (nightMode) {
                        manageView.setTextColor(getResources().getColor(
                                R.color.download_btn_text_n));
                    } else {
                        manageView.setTextColor(getResources()
                                .getColor(R.color.download_btn_text_color));
                    }
                    manageView.setEnabled(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int loaderId, final Bundle args) {

        // The projection does not list local_uri or reason, yet bindCursor resolves both on the
        // wrapped cursor.
        final String[] projection = new String[]{"_id", "title", "status", "total_bytes", "current_bytes",
                "lastmod", "visibility", "uri", "mimetype", "_data"};

        // Rows are grouped by status ascending, then visibility descending, and the newest lastmod
        // comes first within each group.
        String orderBy = "status asc , visibility desc , lastmod desc";

        // There is no selection, so every row at DownloadContract.CONTENT_URI is loaded.
        return new CursorLoader(getActivity(), DownloadContract.CONTENT_URI, projection, null, null, orderBy);
    }

    // 更新标题
    private void updateTitle() {
        // The host title takes the manage-mode flag so it can change its display while manage mode
        // is on.
        if (adapter != null && getActivity() != null) {
            ((DownLoadPagerActivity) getActivity()).setMyTitle("下载管理",
                    adapter.isManageMode());
        }
    }

    /**
     * Scroll state is captured before the adapter changes and restored after. For example, if row
     * 5 is first visible with its top at -12 px, setSelectionFromTop(5, -12) puts the view back
     * where it was.
     */
    public void bindCursor(Loader<Cursor> loader, Cursor cursor) {

        int top = 0;
        if (listView != null) {
            if (listView != null) {
                scrollPosition = listView.getFirstVisiblePosition();
            }
            View firstView = listView.getChildAt(0);

            if (firstView != null) {
                top = firstView.getTop();
            }

            // The wrapper is built even for a null cursor, but it is used only when the cursor is
            // non-null.
            DownloadManager.DownloadCursorWrapper newCursor = new DownloadManager.DownloadCursorWrapper(cursor, null);
            if (cursor != null) {

                statusIndex = newCursor.getColumnIndexOrThrow("status");
                idIndex = newCursor.getColumnIndexOrThrow("_id");
                localUriIndex = newCursor.getColumnIndexOrThrow("local_uri");
                totalBytesIndex = newCursor.getColumnIndexOrThrow("total_bytes");
                titleIndex = newCursor.getColumnIndexOrThrow("title");
                uriIndex = newCursor.getColumnIndexOrThrow("uri");
                mimeTypeIndex = newCursor.getColumnIndexOrThrow("mimetype");
                reasonIndex = newCursor.getColumnIndexOrThrow("reason");

                updateAdapter(newCursor);
            }
            // These run even when the cursor is null, so the manage button and title still reflect
            // the current adapter.
            refreshManageButton();
            updateTitle();
            listView.setEmptyView(emptyView);
            listView.setSelectionFromTop(scrollPosition, top);
        }

    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (adapter != null) {
            // Detaches the adapter from the cursor the loader is about to release.
            adapter.swapCursor(null);
        }
    }

    private void handleItemAction(Cursor cursor) {
        final long id = cursor.getInt(idIndex);
        int status = cursor.getInt(statusIndex);
        // The dispatch follows the row status. Running or pending rows pause, paused rows resume,
        // finished rows open, and failed rows offer a restart with the failure reason.
        switch (status) {
            // 等待中或下载中
            case 1:
            case 2:
                pauseDownload(id);
                break;
            // 已暂停
            case 4:
                resumeDownload(id);
                break;
            // 已完成：打开文件并隐藏通知
            case 8:
                // Opening may instead show the missing-file dialog. The visibility update below
                // runs in either case.
                openDownloadedFile(cursor);

                ContentValues values = new ContentValues();
                values.put("visibility", Integer.valueOf(0));

                // The row is matched by "_id == ?" with the id passed as a string argument.
                getActivity().getContentResolver().update(DownloadContract.CONTENT_URI, values,
                        "_id == ? ",
                        new String[]{"" + id});

                break;
            // 失败
            case 16:
                showRetryDialog(id, getFailureReason(cursor));
                break;
            default:
                break;
        }
    }

    private void pauseDownload(long id) {
        // A second pause or resume within 200 ms of the first is ignored.
        if (actionLocked) {
            return;
        }

        actionLocked = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                actionLocked = false;
            }
        }, 200);

        downloadManager.pauseDownload(id);
    }

    private void resumeDownload(long id) { if (actionLocked) {
        return;
    }

        actionLocked = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                actionLocked = false;
            }
        }, 200);

        // The resume is sent only while a network is connected. Without one the tap does nothing,
        // although the 200 ms lock is still taken.
        if (NetworkUtils.isAnyNetworkConnected(true)) {
            downloadManager.resumeDownload(id);
        }
    }

    private void openDownloadedFile(Cursor cursor) {
        Uri uri = null;
        String str = cursor.getString(localUriIndex);
        // A missing local_uri is treated like a missing file.
        if (TextUtils.isEmpty(str)) {
            showRetryDialog(cursor.getLong(idIndex), getString(R.string.dialog_file_missing_body));
            return;
        }
        uri = Uri.parse(str);

        try {
            // just to check file exists.
            getActivity().getContentResolver().openFileDescriptor(uri, "r").close();
        } catch (FileNotFoundException e) {
            // show the 'media missing' dialog if the file doesn't exist
            showRetryDialog(cursor.getLong(idIndex), getString(R.string.dialog_file_missing_body));
            return;
        } catch (IOException e) {
            // ignored, only closing the file descriptor
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);

        // A known extension overrides the stored mime type; for example "report.docx" opens as
        // application/msword. Any other name uses the mimetype column.
        if (str != null && str.endsWith(".apk")) {
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else if (str.endsWith(".txt") || str.endsWith(".csv")) {
            intent.setDataAndType(uri, "text/plain");
        } else if (str.endsWith(".doc") || str.endsWith(".docx")) {
            intent.setDataAndType(uri, "application/msword");
        } else if (str.endsWith(".ppt") || str.endsWith(".pptx")) {
            intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
        } else if (str.endsWith(".xls") || str.endsWith(".xlsx")) {
            intent.setDataAndType(uri, "application/vnd.ms-excel");
        } else if (str.endsWith(".ppt")) {
            intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
        } else {
            intent.setDataAndType(uri, cursor.getString(mimeTypeIndex));
        }
        // The flags start the viewer in a new task and grant it read access to the uri.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            CustomToast
                    .makeToast(getActivity(), R.string.download_no_application_title, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Confirming restarts the same download id through the manager. Cancel only closes the dialog.
     */
    private void showRetryDialog(final long id, String body) {

        if (getActivity() == null) {
            return;
        }

        final CustomDialog retryDialog = new CustomDialog(getActivity());
        retryDialog.show();
        retryDialog.setMessage(body);
        retryDialog.setConfirmText("重新下载");
        retryDialog.setCancelText("取消");
        retryDialog.setConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                retryDialog.dismiss();
                downloadManager.restartDownload(id);
            }
        });

        retryDialog.setCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                retryDialog.dismiss();
            }
        });

    }

    /**
     * Maps the row's reason code to a message. For example, reason 1006 for a file: path under the
     * external storage root gives the external insufficient-space text, and any other location
     * gives the cache variant. Codes not listed fall back to the generic failure text.
     */
    private String getFailureReason(Cursor cursor) {

        String failure = "";
        switch (cursor.getInt(reasonIndex)) {
            case 1006:
                if (isOnExternalStorage(cursor)) {
                    failure = getString(R.string.dialog_insufficient_space_on_external);
                } else {
                    failure = getString(R.string.dialog_insufficient_space_on_cache);
                }
                break;
            case 1007:
                failure = getString(R.string.dialog_media_not_found);
                break;
            case 1008:
                failure = getString(R.string.dialog_cannot_resume);
                break;
            case 1009:
                if (isOnExternalStorage(cursor)) {
                    failure = getString(R.string.dialog_file_already_exists);
                } else {
                    failure = getDefaultFailedMessage();
                }
                break;
            default:
                failure = getDefaultFailedMessage();
                break;
        }

        return failure;

    }

    private String getDefaultFailedMessage() {
        return getString(R.string.dialog_failed_body);
    }

    private boolean isOnExternalStorage(Cursor cursor) {
        String localUriString = cursor.getString(localUriIndex);
        if (localUriString == null) {
            return false;
        }
        Uri localUri = Uri.parse(localUriString);
        if (!localUri.getScheme().equals("file")) {
            return false;
        }
        String path = localUri.getPath();
        String externalRoot = Environment.getExternalStorageDirectory().getPath();
        return path.startsWith(externalRoot);
    }

    // 判断下载列表是否为空
    public boolean isListEmpty() {
        // A missing adapter counts as empty, so the manage controls stay disabled before the first
        // load.
        return (adapter == null || adapter.getCount() <= 0);
    }

    /**
     * Replaces a task: the old one is paused, its row removed through the adapter and its file
     * deleted, then a new request for the same uri is enqueued. The new request has a trimmed
     * title and the given mime type, and it gets its own id.
     */
    public void redownload(int taskId, String uri, String titleStr, String path, String mimeType) {
        if (adapter != null) {
            DownloadManager mDownloadManager = new DownloadManager(getActivity());
            if (mDownloadManager != null) {
                mDownloadManager.pauseDownload(taskId);
                adapter.deleteItem(getActivity(), taskId);

                DownloadUtils.deleteSingleFile(path);
                Uri request_uri = Uri.parse(uri);
                DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(request_uri);
                request.setTitle((CharSequence) titleStr.toString().trim());
                request.setMimeType(mimeType);
                mDownloadManager.enqueue(request);
            }
        }
    }

    @Override
    public void onRetry(final int fileSize, final int id, final String titleStr, final String uri, final String path, final String mimeType) {
        if (getActivity() != null && adapter != null && adapter.getCount() > 0) {
            final CustomDialog retryDialog = new CustomDialog(getActivity(), R.layout.dialog_pop_download);
            retryDialog.show();
            retryDialog.setTitle("确认提示");
            retryDialog.setMessage("将删除未完成任务,确定重新下载?");
            retryDialog.setConfirmBackground(R.drawable.btn_dialog_clearhistory);
            retryDialog.setConfirmText("确认");
            retryDialog.setConfirmColorRes(R.color.dialog_clearhistory_text_clear);
            retryDialog.setConfirmListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    retryDialog.dismiss();
                    // 1 表示当前为wifi网络
                    if (DownloadUtils.getActiveNetworkType(getActivity()) != null &&
                            DownloadUtils.getActiveNetworkType(getActivity()).intValue() == 1) {
                        redownload(id, uri, titleStr, path, mimeType);
                    } else {
                        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("download_yes", false)) {
                            redownload(id, uri, titleStr, path, mimeType);
                        } else {
                            // This second dialog shadows the outer variable name; the outer dialog
                            // has already been dismissed above.
                            final CustomDialog retryDialog = new CustomDialog(getActivity(), R.layout.dialog_delall_download);
                            retryDialog.show();
                            // When the size is known (fileSize > 0), the warning includes it as
                            // formatted by Formatter.formatFileSize. Otherwise a shorter message
                            // without a size is used.
                            String title = fileSize > 0 ? "当前为非wifi网络，下载会耗费" +
                                    Formatter.formatFileSize(getActivity(), fileSize) + "流量，确定要下载吗？" : "当前为非wifi网络，确定要下载吗？";
                            retryDialog.setMessage(title);
                            final CheckBox deleteFileBox = (CheckBox) retryDialog.findViewById(R.id.deleteFileCheckBox);
                            deleteFileBox.setText("不再提示");
                            retryDialog.setConfirmText("下载");
                            retryDialog.setConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    retryDialog.dismiss();
                                    // The "don't ask again" checkbox state is committed before the
                                    // redownload starts. If it is left unchecked, the preference
                                    // is written back as false.
                                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("download_yes", deleteFileBox.isChecked()).commit();
                                    redownload(id, uri, titleStr, path, mimeType);
                                }
                            });
                        }

                    }
                }
            });
        }
    }

    @Override
    public void onRename(final int id, final String fileName, final String path) {
        if (getActivity() != null && !TextUtils.isEmpty(path)) {
            final CustomDialog renameDialog = new CustomDialog(getActivity(), R.layout.dialog_changefilename);
            renameDialog.show();

            // Resetting the shared flag makes the first tap in this dialog select the name part
            // again.
            selectNameOnFirstClick = true;

            final EditText nameEdit = (EditText) renameDialog.findViewById(R.id.dialog_down_filename_edv);
            if (fileName != null) {
                nameEdit.setText(fileName);
            }

            nameEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectNameOnFirstClick) {
                        nameEdit.setCursorVisible(true);
                        String filename = nameEdit.getText().toString();
                        nameEdit.setText(filename);
                        // Selects up to the first ".apk" so the extension is kept. For example,
                        // "game.apk" selects "game", while "notes.txt" has no ".apk" and is
                        // selected whole.
                        int seekIndex = filename.indexOf(".apk") == -1 ? filename.length() : filename.indexOf(".apk");
                        Selection.setSelection(nameEdit.getText(), 0, seekIndex);
                        selectNameOnFirstClick = false;
                    }
                }
            });

            renameDialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a non-blank trimmed name is accepted. It is passed with the path and a
                    // single-id array. On an empty name the dialog stays open and a toast is
                    // shown.
                    if (nameEdit != null && nameEdit.getText().toString().trim().length() > 0) {
                        downloadManager.renameDownload(nameEdit.getText().toString().trim(), path, new long[]{id});
                        renameDialog.dismiss();
                    } else {
                        CustomToast.makeToast(getActivity(), "请输入正确的文件名", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onDelete(final int id, final String uri, final String titleStr, final String path, final int action) {
        if (getActivity() != null && adapter != null && adapter.getCount() > 0) {
            final CustomDialog deleteDialog = new CustomDialog(getActivity(), R.layout.dialog_delall_download);
            deleteDialog.show();
            deleteDialog.setTitle("删除提示");
            if (action == 0) {
                deleteDialog.setMessage("确认删除当前正在下载任务？");
            } else {
                deleteDialog.setMessage("确认删除当前已经下载任务？");
            }
            deleteDialog.setConfirmBackground(R.drawable.btn_dialog_clearhistory);
            deleteDialog.setConfirmText("删除");
            deleteDialog.setConfirmColorRes(R.color.dialog_clearhistory_text_clear);
            final CheckBox deleteFileBox = (CheckBox) deleteDialog.findViewById(R.id.deleteFileCheckBox);
            deleteFileBox.setText("同时删除源文件");
            deleteDialog.setConfirmListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    if (adapter != null) {
                        // The row is removed through the adapter on the UI thread. The file, if
                        // the box is checked, is deleted on a separate thread.
                        adapter.deleteItem(getActivity(), id);
                        refreshBottomBar();
                        updateTitle();
                        adapter.notifyDataSetChanged();
                    }
                    if (deleteFileBox.isChecked()) {
                        new Thread() {

                            @Override
                            public void run() {
                                DownloadUtils.deleteSingleFile(path);
                            }
                        }.start();
                    }
                    // Called after deletion so the manage button is disabled once the last row is
                    // gone.
                    refreshManageButton();
                }
            });
        }
    }

    @Override
    public void onOpenFolder(int id, String uri, String titleStr, String path) {
        if (getActivity() != null && !TextUtils.isEmpty(path)) {
            Intent intent = new Intent(getActivity(), DownLoadDirManagerActivity.class);
            intent.putExtra("extraPath", path);
            startActivity(intent);
        }
    }

    @Override
    public boolean handleBack() {
        if (adapter == null) {
            return false;
        }
        if (adapter.isManageMode()) {
            exitManageMode();
            if (getActivity() != null) {
                ((DownLoadPagerActivity) getActivity()).setFileManageText(false);
            }
            return true;
        }
        return false;
    }

    /**
     * Disables the manage button for 250 ms. On an empty list it is not re-enabled here;
     * refreshManageButton re-enables it once rows exist.
     */
    private void throttleManageButton() {
        if (manageView.isEnabled()) {
            manageView.setEnabled(false);
            if (!isListEmpty()) {
                // 防止快速点击
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        manageView.setEnabled(true);
                    }
                }, 250);
            }
        }
    }

    public void exitManageMode() {
        // Reverses what the manage click turned on: selections are cleared, the bar and disk text
        // are restored, and the manage button is rechecked against the list contents.
        if (adapter != null && adapter.isManageMode() && isAdded()) {
            selectAllView.setText("全选");
            selectAllView.setVisibility(View.INVISIBLE);
            deleteView.setVisibility(View.INVISIBLE);
            manageView.setText("管理");
            selectAllView.setClickable(false);
            deleteView.setClickable(false);
            adapter.deselectAll();
            if (diskSpaceView != null) {
                diskSpaceView.setVisibility(View.VISIBLE);
            }
            refreshManageButton();
            adapter.updateManageMode(getActivity(), false);
            updateTitle();
        }
    }

    /**
     * Night mode applies the mask overlay, recolours the list, bottom bar and the activity's title
     * bar, and sets a 1 px divider. Day mode only sets the list selector and background.
     */
    public void applyTheme(Boolean isNight) {
        if (isNight) {
            ThemeUtils.applyNightMask(getActivity(), true, overlayView);

            // These views are looked up in the activity rather than in rootView, so they belong to
            // the host layout.
            FrameLayout listViewBg = (FrameLayout) getActivity().findViewById(R.id.download_listview_bg);
            if (listViewBg != null) {
                listViewBg.setBackgroundColor(getResources().getColor(R.color.download_list_n));
            }

            if (selectAllView != null) {
                selectAllView.setBackgroundResource(R.drawable.download_btn_selector_n);
                selectAllView.setTextColor(getResources().getColor(R.color.download_btn_text_n));
            }
            if (deleteView != null) {
                deleteView.setBackgroundResource(R.drawable.download_btn_selector_n);
                deleteView.setTextColor(getResources().getColor(R.color.download_btn_text_n));
            }
            if (manageView != null) {
                manageView.setBackgroundResource(R.drawable.download_btn_selector_n);
                manageView.setTextColor(getResources().getColor(R.color.download_btn_text_n));
            }

            if (diskSpaceView != null) {
                diskSpaceView.setTextColor(getResources().getColor(R.color.download_btn_tips_text_n));
            }

            TextView myTitle = (TextView) getActivity().findViewById(R.id.abs_title);
            if (myTitle != null) {
                myTitle.setTextColor(Color.parseColor("#9fabd6"));
            }
            ImageView absImageView = (ImageView) getActivity().findViewById(R.id.abs_back_img);
            if (absImageView != null) {
                absImageView.setBackgroundResource(R.drawable.ico_back_l_n);
            }
            if (null != listView) {
                listView.setBackgroundColor(Color.parseColor("#1D1E30"));
                listView.setSelector(R.drawable.download_select_item_bg_n);//夜间模式
                listView.setDivider(this.getResources().getDrawable(R.color.cardmanage_list_divider_color_n));
                listView.setDividerHeight(1);//1表示divider的高度
            }

        } else {

            if (null != listView) {
                listView.setSelector(R.drawable.download_select_item_bg);//日间模式
                listView.setBackgroundResource(R.color.urlenter_list__bg);
            }
        }

    }

}
